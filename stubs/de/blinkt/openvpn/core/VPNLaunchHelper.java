/*
 * Stand-in for the OpenVPN library's launcher: marks the profile connected and starts
 * OpenVPNService for it. No tunnel is built, so the VPN reports connecting, then connected.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(VpnProfile startprofile, Context context) {
        ProfileManager.setConnectedVpnProfile(startprofile);
        VpnStatus.updateStateString("CONNECTING", "", R.string.state_connecting,
                VpnStatus.ConnectionStatus.LEVEL_CONNECTING);
        context.startService(new Intent(context, OpenVPNService.class));
        VpnStatus.updateStateString("CONNECTED", "", R.string.state_connected,
                VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
    }
}
