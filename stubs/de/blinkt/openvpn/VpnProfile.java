/*
 * Stand-in for the OpenVPN library's VpnProfile (not served in the form this app calls): only the
 * fields that the app sets, and the server that the parsed config named.
 */
package de.blinkt.openvpn;

public class VpnProfile {
    public String mName;
    public String mUsername;
    public String mPassword;
    public String mServerName;
}
