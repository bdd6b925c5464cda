/*
 * Gives the app its React Native host, which the platform asks for through ReactApplication. The
 * single host is built with the application, runs with developer support off, and loads the
 * standard package followed by ConnectPackage.
 */
package me.lanrivel.forcefield;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.Arrays;
import java.util.List;

import me.lanrivel.forcefield.connect.ConnectPackage;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Tests reach this list by reflection to find the Connect module.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new ConnectPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
