/*
 * Stand-in for the OpenVPN library's VPN service: no packets and no tunnel. Bound with the action
 * START_SERVICE it hands out a LocalBinder, and stopVPN ends the VPN.
 */
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

import de.blinkt.openvpn.R;

public class OpenVPNService extends VpnService {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return new LocalBinder();
        }
        return super.onBind(intent);
    }

    public OpenVPNService getManagement() {
        return this;
    }

    public void stopVPN(boolean replaceConnection) {
        VpnStatus.updateStateString("NOPROCESS", "", R.string.state_noprocess,
                VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
    }
}
