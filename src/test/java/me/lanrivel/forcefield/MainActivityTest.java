/*
 * Starts MainActivity under Robolectric and checks two things: its content view holds a
 * ReactRootView, and the app's packages yield a Connect module.
 */
package me.lanrivel.forcefield;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;

import me.lanrivel.forcefield.connect.ConnectModuleTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensReactAppWithConnectModule() throws Exception {
        // SoLoader needs the folder that Android gives; React Native's JS engine can't load on a JVM.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/system/lib";
        // setup() takes the activity through create, start and resume, so the React root view is
        // already attached when the content view is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ReactRootView);
        // The helper builds the module from the packages itself, so a fresh context on the
        // activity is enough.
        assertNotNull(ConnectModuleTest.connectModule(new ReactApplicationContext(activity)));
    }
}
