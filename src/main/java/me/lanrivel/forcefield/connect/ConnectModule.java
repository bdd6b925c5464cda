/*
 * Bridges JavaScript to an OpenVPN client: JavaScript first calls prepareVpnConfig to turn config
 * text into a stored profile, then turnOnVpn, turnOffVpn or switchVpn to start or stop the tunnel.
 * Starting goes through the system VPN permission check, and its outcome, whether immediate or
 * from the consent dialog, reaches mActivityEventListener, which launches OpenVPN with that
 * profile. Stopping binds to OpenVPNService when needed and asks its management interface to stop.
 * After addListener, VpnStatus state changes reach updateState and become "statusDidChange" device
 * events carrying a localized message. The React context and the pending setup promise are static,
 * so all instances share them.
 */
package me.lanrivel.forcefield.connect;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;

import me.lanrivel.forcefield.R;

public class ConnectModule extends ReactContextBaseJavaModule implements VpnStatus.StateListener {
    private static final String TAG = "Connect";

    /**
     * Request code for the VPN consent dialog; the activity listener acts only on results with
     * this code, and launchVPN passes the same code when it calls the listener itself.
     */
    private static final int START_VPN_PROFILE = 70;

    /**
     * Static so that the static emitDeviceEvent can reach the JS event emitter; each new instance
     * overwrites it.
     */
    private static ReactApplicationContext reactContext = null;
    private static Callback mCallback;
    /**
     * Stored by prepareVpnConfig right before setupVpnConfig settles it, so setupVpnConfig depends
     * on that call order.
     */
    private static Promise mPromise;
    private Activity mActivity = null;

    /**
     * Built by setupVpnConfig and handed to OpenVPN when the VPN starts, so it stays null until a
     * config has been prepared.
     */
    private VpnProfile profile;

    //Errors
    private static final String E_NO_VPN = "E_NO_VPN";
    private static final String E_FAILED_VPN = "E_FAILED_VPN";
    private static final String E_VPN_CANCELLED = "E_VPN_CANCELLED";
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";

    /**
     * Keeps the context in the static field and registers the activity listener so that
     * consent-dialog results come back to this module.
     */
    public ConnectModule(ReactApplicationContext context) {
        // Pass in the context to the constructor and save it so you can emit events
        super(context);

        reactContext = context;

        mActivity = getCurrentActivity();

        // Add the listener for `onActivityResult`
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @ReactMethod
    public void showToast(String toastMsg) {
        // Uses the React application context, so the toast does not depend on any activity.
        Toast toast = Toast.makeText(reactContext, toastMsg, Toast.LENGTH_SHORT);
        toast.show();
    }

    private static void emitDeviceEvent(String eventName, @Nullable WritableMap eventData) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, eventData);
    }

    /**
     * Handles the result of the VPN permission request: OK starts OpenVPN with the prepared
     * profile, while cancel publishes a not-connected state through VpnStatus, which updateState
     * forwards to JS when listening.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(
                final Activity activity,
                final int requestCode,
                final int resultCode,
                final Intent intent) {
            if (requestCode == START_VPN_PROFILE) {
                if (resultCode == Activity.RESULT_OK) {
                    VPNLaunchHelper.startOpenVpn(profile, reactContext);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "",
                            R.string.state_user_vpn_permission_cancelled,
                            VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
                }
            }
        }
    };

    @ReactMethod
    private void addListener() {
        // This registration routes VpnStatus changes into updateState and on to JS as
        // statusDidChange events; removeListener undoes it.
        VpnStatus.addStateListener(this);
    }

    @ReactMethod
    private void removeListener() {
        VpnStatus.removeStateListener(this);
    }

    @ReactMethod
    private void getDataSpeed(final Promise promise) {
        WritableMap allData = Arguments.createMap();

        Long Rx = TrafficStats.getTotalRxBytes();
        Long Tx = TrafficStats.getTotalTxBytes();
        Long MRx = TrafficStats.getMobileRxBytes();
        Long MTx = TrafficStats.getMobileTxBytes();

        // WiFi figures are taken as total minus mobile: with Rx 10000 and MRx 4000, WRx is 6000.
        Long WRx = Rx - MRx;
        Long WTx = Tx - MTx;

        // Each count is halved with integer division before widening to double, so Rx 10001 gives
        // 5000.0, and WiFiReceived in the example above becomes 3000.0.
        allData.putDouble("Rx", (Rx / 2));
        allData.putDouble("Tx", (Tx / 2));
        allData.putDouble("WWANReceived", (MRx / 2));
        allData.putDouble("WWANSent", (MTx / 2));
        allData.putDouble("WiFiReceived", (WRx / 2));
        allData.putDouble("WiFiSent", (WTx / 2));

        promise.resolve(allData);
    }

    protected OpenVPNService mService;

    /**
     * Used by disconnectVPN when no service reference is held: once bound, it keeps the service,
     * marks the connected profile disconnected and stops the tunnel, so that first disconnect
     * finishes here, asynchronously.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
            mService = binder.getService();

            ProfileManager.setConntectedVpnProfileDisconnected(reactContext);

            if (mService != null && mService.getManagement() != null) {
                mService.getManagement().stopVPN(false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }

    };

    /**
     * Parses the config text into profile, overrides its name and credentials, registers it with
     * ProfileManager, emits a "Setup complete" status event and resolves mPromise; a read or parse
     * error rejects mPromise before anything is registered.
     */
    public void setupVpnConfig(String config, String regionName, String username, String password) {
        ConfigParser cp = new ConfigParser();
        try {
            StringReader in = new StringReader(config);
            cp.parseConfig(in);
            profile = cp.convertProfile();
            profile.mName = regionName;
            profile.mUsername = username;
            profile.mPassword = password;

            ProfileManager profMan = ProfileManager.getInstance(reactContext);
            profMan.addProfile(profile);


            WritableMap event = Arguments.createMap();
            event.putString("statusDidChange", "Setup complete");
            emitDeviceEvent("statusDidChange", event);

            mPromise.resolve("Setup Success");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mPromise.reject(e);
        } catch (IOException e) {
            e.printStackTrace();
            mPromise.reject(e);
        } catch (ConfigParser.ConfigParseError configParseError) {
            configParseError.printStackTrace();
            mPromise.reject(configParseError);
        }
    }

    @ReactMethod
    public void prepareVpnConfig(String config, String regionName, String username, String password, Promise promise) {
        // The promise is kept in the static field because setupVpnConfig settles it instead of
        // taking it as a parameter.
        mPromise = promise;

        setupVpnConfig(config, regionName, username, password);
    }

    @ReactMethod
    public void getCurrentStatus(final Promise promise) {
        // Resolves with a boolean, true while VpnStatus reports the VPN active.
        boolean isOn = VpnStatus.isVPNActive();
        promise.resolve(isOn);
    }

    @ReactMethod
    public void turnOnVpn() {
        launchVPN();
    }

    @ReactMethod
    public void turnOffVpn() {
        // Does nothing when the VPN is not active.
        if (VpnStatus.isVPNActive()) {
            disconnectVPN();
        }
    }

    @ReactMethod
    public void switchVpn() {
        // Toggles based on the current state: inactive leads to a launch, active leads to a
        // disconnect.
        if (!VpnStatus.isVPNActive()) {
            launchVPN();
        } else {
            disconnectVPN();
        }
    }

    /**
     * The intent carries OpenVPNService's START_SERVICE action; with no service held, binding
     * leads to the stop in onServiceConnected, otherwise the held service's management interface
     * is told to stop at once.
     */
    private void disconnectVPN() {
        Intent intent = new Intent(reactContext, OpenVPNService.class);

        intent.setAction("de.blinkt.openvpn.START_SERVICE");

        if (mService == null) {
            reactContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            mService.getManagement().stopVPN(false);
        }
    }

    void launchVPN() {
        Activity currentActivity = getCurrentActivity();

        // VpnService.prepare returns null when the app already holds VPN permission; otherwise it
        // returns the intent for the system consent dialog.
        Intent intent = VpnService.prepare(reactContext);

        if (intent != null) {
            if (currentActivity == null) {
                // No activity can show the permission dialog, so the request ends as cancelled.
                mActivityEventListener.onActivityResult(null, START_VPN_PROFILE, Activity.RESULT_CANCELED, null);
                return;
            }

            // Publishes a waiting-for-user state before the dialog opens, so JS can show that
            // input is needed.
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);

            // Ask the user for VPN permission
            currentActivity.startActivityForResult(intent, START_VPN_PROFILE);
        } else {
            // Permission is already granted, so the listener is called as if the dialog had
            // returned OK, which starts OpenVPN right away.
            mActivityEventListener.onActivityResult(currentActivity, START_VPN_PROFILE, Activity.RESULT_OK, null);
        }
    }

    @Override
    public void updateState(String state, String logmessage, final int localizedResId, final VpnStatus.ConnectionStatus level) {
        // The conversion and the emit are posted to the UI thread through UiThreadUtil.
        UiThreadUtil.runOnUiThread(new Runnable() {
            // A fresh map is created with each Runnable, so each updateState call emits its own
            // event.
            final WritableMap event = Arguments.createMap();

            @Override
            public void run() {
                String msg;

                // With only a default branch, every level is handled the same way: the resource id
                // is resolved to a localized string and sent as "type"; the state and logmessage
                // arguments are not used.
                switch (level) {
                    default:
                        msg = reactContext.getResources().getString(localizedResId);

                        event.putString("type", msg);

                        // TODO: Put a constant in place
                        emitDeviceEvent("statusDidChange", event);
                        break;
                }
            }
        });
    }

    @Override
    public String getName() {
        return TAG;
    }

}
