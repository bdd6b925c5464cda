/*
 * Drives ConnectModule through reflection as the React bridge would, with JavaScript replaced by
 * recording proxies. Every event the module emits and every promise call it makes lands in calls
 * as a method name followed by its arguments, so tests compare calls against expected lists. The
 * context's getJSModule hands out such a proxy, and each promise argument is one too. setUp loads
 * a valid config and subscribes to status events. tearDown unsubscribes, so VpnStatus, which is
 * static, keeps no listener from an earlier test.
 */
package me.lanrivel.forcefield.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.react.LazyReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectModuleTest.ShadowArguments.class)
public class ConnectModuleTest {

    /** WritableNativeMap is native; the host's stand-in makes plain Java maps. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        public static WritableMap createMap() {
            // JavaOnlyMap compares by content, so expected maps built with JavaOnlyMap.of equal
            // what the module emits.
            return new JavaOnlyMap();
        }
    }

    /** Each call made on the JavaScript side or on a promise, as [method, args...]. */
    private final List<List<Object>> calls = new ArrayList<>();
    private ReactApplicationContext context;
    private NativeModule module;

    /** The Connect module as the app's own packages create it; lazy packages make theirs on demand. */
    public static NativeModule connectModule(ReactApplicationContext context) throws Exception {
        // The cast needs the test application to implement ReactApplication, or it throws
        // ClassCastException.
        ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
        // getPackages is protected on ReactNativeHost, so it is looked up there and opened by
        // reflection; invoking it on the host runs the host's own override.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (Object reactPackage : (List<?>) getPackages.invoke(app.getReactNativeHost())) {
            if (!(reactPackage instanceof LazyReactPackage)) {
                for (NativeModule m : ((ReactPackage) reactPackage).createNativeModules(context)) {
                    // The first module named Connect wins, and null comes back when no eager
                    // package offers one.
                    if (m.getName().equals("Connect")) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    private <T> T recorder(Class<T> type) {
        // Every method of the proxy records its name and arguments and returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            List<Object> call = new ArrayList<>(Arrays.asList(args));
            // The method name goes first, giving the shape that the expected lists use.
            call.add(0, method.getName());
            calls.add(call);
            return null;
        }));
    }

    /** Calls a @ReactMethod as the bridge does, then runs what it posted to the UI thread. */
    private void call(String name, Object... args) throws Exception {
        // Every declared method with that name is invoked, so the arguments must suit each of
        // them; private ones are opened first.
        for (Method m : ConnectModule.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(module, args);
            }
        }
        // Idling the main looper runs what the module posted to the UI thread before the test
        // looks at calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Object> state(String text) {
        // Status events carry the state text under the key type, for example Connecting or
        // Connected.
        return Arrays.asList("emit", "statusDidChange", JavaOnlyMap.of("type", text));
    }

    private Object status() throws Exception {
        calls.clear();
        // The first recorded call is the promise's resolve with the status as its one argument, so
        // index 1 of it is that value.
        call("getCurrentStatus", recorder(Promise.class));
        return calls.get(0).get(1);
    }

    @Before
    public void setUp() throws Exception {
        // Overriding getJSModule turns the module's event emitter into a recorder, so emitted
        // events land in calls.
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
            @Override
            public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
                return recorder(jsInterface);
            }
        };
        module = connectModule(context);
        // A null prepare result means VpnService.prepare reports that consent is already given, so
        // turnOnVpn needs no dialog.
        ShadowVpnService.setPrepareResult(null);
        // VpnStatus is static and outlives a test: each one starts with the VPN off.
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        // This config names a remote and closes its ca block, so it parses; the emitted setup
        // event and the resolve stay in calls for the first test.
        call("prepareVpnConfig", "client\nremote vpn.test 1194\n<ca>\nCERT\n</ca>", "Paris", "u", "p",
                recorder(Promise.class));
        // addListener turns on the status events the tests below expect; removeListener turns them
        // off again.
        call("addListener");
    }

    @After
    public void tearDown() throws Exception {
        call("removeListener");
    }

    @Test
    public void prepareVpnConfigResolvesOrRejects() throws Exception {
        assertEquals(Arrays.asList(
                Arrays.asList("emit", "statusDidChange", JavaOnlyMap.of("statusDidChange", "Setup complete")),
                Arrays.asList("resolve", "Setup Success")), calls);

        calls.clear();
        // Without a closing ca tag the parser fails, and the promise is rejected with no event
        // emitted first.
        call("prepareVpnConfig", "remote vpn.test\n<ca>\nCERT\n", "Paris", "u", "p", recorder(Promise.class));
        assertEquals(1, calls.size());
        assertEquals("reject", calls.get(0).get(0));
    }

    @Test
    public void turnOnWithPermissionHeldStartsAtOnce() throws Exception {
        calls.clear();
        call("turnOnVpn");
        // With consent held, the launch goes through at once, and the two events follow VpnStatus
        // reporting connecting, then connected.
        assertEquals(Arrays.asList(state("Connecting"), state("Connected")), calls);
        assertEquals(true, status());
    }

    @Test
    public void turnOnAsksForPermission() throws Exception {
        Intent consent = new Intent("consent");
        ShadowVpnService.setPrepareResult(consent);
        calls.clear();
        call("turnOnVpn");
        // With no activity to show the dialog, the request ends as cancelled.
        assertEquals(Arrays.asList(state("VPN permission cancelled")), calls);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onHostResume makes this activity the current one, so the consent intent can be started
        // from it.
        context.onHostResume(activity);
        calls.clear();
        call("turnOnVpn");
        assertEquals(Arrays.asList(state("Waiting for VPN permission")), calls);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(consent, asked.intent);
        // Results that arrive with request code 70 are handled as the answer to this consent
        // request.
        assertEquals(70, asked.requestCode);

        calls.clear();
        context.onActivityResult(activity, 70, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(state("VPN permission cancelled")), calls);
        assertEquals(false, status());

        // An OK answer starts the VPN; status() idles the looper before reading it.
        context.onActivityResult(activity, 70, Activity.RESULT_OK, null);
        assertEquals(true, status());
    }

    @Test
    public void switchAndTurnOffStopTheVpn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class).create().get();
        // Binding with START_SERVICE now returns the service's LocalBinder, so the module can
        // reach the service to stop the VPN.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(new Intent(OpenVPNService.START_SERVICE)));

        // Each switchVpn call flips the state: first on, then off.
        call("switchVpn");
        assertEquals(true, status());
        call("switchVpn");
        assertEquals(false, status());

        call("turnOnVpn");
        call("turnOffVpn");
        assertEquals(false, status());
    }

    @Test
    public void removeListenerStopsEvents() throws Exception {
        call("removeListener");
        calls.clear();
        call("turnOnVpn");
        // After removeListener, turning the VPN on emits nothing, though VpnStatus still changes.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void getDataSpeedHalvesTrafficCounts() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(501);
        ShadowTrafficStats.setMobileRxBytes(400);
        ShadowTrafficStats.setMobileTxBytes(100);
        calls.clear();
        call("getDataSpeed", recorder(Promise.class));
        // Each value is halved with the fraction dropped: Tx 501 gives 250.0, not 250.5. WiFi
        // values are totals minus mobile, so received is (1000 - 400) / 2 = 300.0 and sent is (501
        // - 100) / 2 = 200.0.
        assertEquals(Arrays.asList("resolve", JavaOnlyMap.of("Rx", 500.0, "Tx", 250.0, "WWANReceived", 200.0,
                "WWANSent", 50.0, "WiFiReceived", 300.0, "WiFiSent", 200.0)), calls.get(0));
    }

    @Test
    public void showToastShowsShortToast() throws Exception {
        call("showToast", "Hello");
        // Robolectric's ShadowToast keeps the last toast shown, so its text and duration can be
        // checked.
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
