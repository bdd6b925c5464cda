/*
 * Tests three parts of NetworkUtil: its URL building, its HTTP fetch and line reading against a
 * local server, and the parsing of tar archives of ovpn configs into a VpnProfile.
 */
package me.lanrivel.forcefield.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import de.blinkt.openvpn.VpnProfile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarHeader;
import org.kamranzafar.jtar.TarOutputStream;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void getURLBuildsEachAction() {
        String base = "https://" + PPConstants.AUTHORITY;
        String query = "?platform=android&version=1.0.1";
        // Provision adds the provider id and update adds the node passed in; download is the bare
        // base plus query, ignoring the node.
        assertEquals(base + "/provision.php" + query + "&provider=YOUR_PROVIDER_ID",
                NetworkUtil.getURL(NetworkUtil.NetworkAction.PROVISION, "n1"));
        assertEquals(base + "/update.php" + query + "&node=n1",
                NetworkUtil.getURL(NetworkUtil.NetworkAction.UPDATE, "n1"));
        assertEquals(base + query, NetworkUtil.getURL(NetworkUtil.NetworkAction.DOWNLOAD, "n1"));
    }

    @Test
    public void fetchesTextFromALocalServer() throws Exception {
        // Port 0 lets the OS choose a free loopback port, which is read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/empty") ? new byte[0] : "a\nb".getBytes();
            // A length of -1 tells HttpServer there is no body, giving the empty reply.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // readStream ends each line with a newline, so the two lines come back with a trailing
            // one; an empty body gives null.
            assertEquals("a\nb\n", NetworkUtil.readStream(NetworkUtil.getStreamFromURL(url + "/text")));
            assertNull(NetworkUtil.readStream(NetworkUtil.getStreamFromURL(url + "/empty")));
        } finally {
            server.stop(0);
        }

        // Opening and closing a socket yields a port with nothing listening, so the fetch fails
        // and returns null instead of throwing.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        assertNull(NetworkUtil.getStreamFromURL("http://127.0.0.1:" + closed.getLocalPort() + "/"));
        assertNull(NetworkUtil.readStream(null));
    }

    private static InputStream tar(String... configs) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TarOutputStream tar = new TarOutputStream(out);
        for (int i = 0; i < configs.length; i++) {
            byte[] data = configs[i].getBytes();
            // Entries are named 0.ovpn, 1.ovpn and so on, with 0644 permissions.
            tar.putNextEntry(new TarEntry(TarHeader.createHeader(i + ".ovpn", data.length, 0, false, 0644)));
            tar.write(data);
        }
        tar.close();
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    public void downloadStreamKeepsTheLastGoodProfile() throws Exception {
        // When every entry parses, the last one wins: b.test.
        VpnProfile last = NetworkUtil.downloadStream(tar("remote a.test 1194\n", "# b\nremote b.test 443\n"));
        assertEquals("b.test", last.mServerName);
        // The second entry's ca block has no closing tag, so that entry fails and the earlier
        // a.test profile is kept.
        assertEquals("a.test", NetworkUtil.downloadStream(tar("remote a.test\n", "<ca>\nx\n")).mServerName);
        // A config with no remote line yields no profile, so the result is null.
        assertNull(NetworkUtil.downloadStream(tar("dev tun\n")));
    }
}
