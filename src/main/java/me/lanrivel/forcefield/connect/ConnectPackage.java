/*
 * Each createNativeModules call builds one new ConnectModule bound to the context passed in; no
 * view managers are offered.
 */
package me.lanrivel.forcefield.connect;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands ConnectModule to React Native, where JavaScript reaches it as "Connect".
 */
public class ConnectPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The module is built at once rather than on demand, so calling this method directly
        // yields it.
        return Collections.<NativeModule>singletonList(new ConnectModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
