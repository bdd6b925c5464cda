/*
 * Stand-in for the OpenVPN library's VpnStatus: keeps the last connection level and tells each
 * registered listener of every state change.
 */
package de.blinkt.openvpn.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_CONNECTED,
        LEVEL_CONNECTING,
        LEVEL_WAITING_FOR_USER_INPUT,
        LEVEL_NOTCONNECTED
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);
    }

    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static void addStateListener(StateListener listener) {
        listeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * This stub keeps only the level; the library's VpnStatus also keeps the last state text and
     * message.
     */
    public static void updateStateString(String state, String msg, int resId, ConnectionStatus level) {
        lastLevel = level;
        for (StateListener listener : listeners) {
            listener.updateState(state, msg, resId, level);
        }
    }

    public static boolean isVPNActive() {
        return lastLevel == ConnectionStatus.LEVEL_CONNECTING || lastLevel == ConnectionStatus.LEVEL_CONNECTED;
    }
}
