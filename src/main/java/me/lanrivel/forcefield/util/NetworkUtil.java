/*
 * Builds HTTPS request URLs for the provider API from PPConstants, opens a response stream for a
 * URL, reads a stream as text, and unpacks a tar stream of OpenVPN configs into a VpnProfile. Each
 * helper catches its own errors, prints them and returns null on failure, so callers test for null
 * rather than catching exceptions.
 */
package me.lanrivel.forcefield.util;

import android.net.Uri;
import android.util.Log;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarInputStream;

public class NetworkUtil {
  public static final String TAG = NetworkUtil.class.getSimpleName();

  public static final String UPDATE_PATH = "update.php";
  public static final String PROVISION_PATH = "provision.php";

  public enum NetworkAction {
    PROVISION,
    UPDATE,
    DOWNLOAD
  }

  public static String getURL(NetworkAction action, String node) {
    Uri.Builder builder = new Uri.Builder();
    builder.scheme("https")
        .authority(PPConstants.AUTHORITY)
        .appendQueryParameter("platform", PPConstants.PLATFORM)
        .appendQueryParameter("version", PPConstants.VERSION);

    switch (action) {
      case PROVISION:
        builder.appendPath(PROVISION_PATH).appendQueryParameter("provider", PPConstants.PROVIDER);
        break;
      case UPDATE:
        builder.appendPath(UPDATE_PATH).appendQueryParameter("node", node);
        break;
      // DOWNLOAD and any other action get no path or extra parameter, leaving just the host and
      // the shared query.
      default:
        break;
    }
    return builder.build().toString();
  }

  public static InputStream getStreamFromURL(String requestURL) {
    InputStream in = null;
    try {
      URL url = new URL(requestURL);
      URLConnection openConnection = url.openConnection();

      // getDate connects and returns 0 when the response has no Date header, so a response without
      // that header yields null just as a failure does.
      if (openConnection != null && openConnection.getDate() > 0) {
        HttpURLConnection connection = (HttpURLConnection) openConnection;
        in = connection.getInputStream();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return in;
  }

  /**
   * Joins all lines with a trailing newline each; a null stream or empty content gives null, and
   * the reader is closed either way.
   */
  public static String readStream(InputStream inputStream) {
    String response = null;

    StringBuffer buffer = new StringBuffer();
    if (inputStream != null) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

      try {
        String inputLine;

        while ((inputLine = reader.readLine()) != null) {
          buffer.append(inputLine + "\n");
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            Log.e(TAG, "Error closing stream", e);
          }
        }
      }

      if (buffer.length() != 0) {
        response = buffer.toString();

        Log.i(TAG, response);
      }
    }

    return response;
  }

  /**
   * Reads each tar entry fully into memory and parses it as an OpenVPN config; the result is the
   * profile from the last entry parsed before the end or the first error, or null if none parsed.
   */
  public static VpnProfile downloadStream(InputStream inputStream) {
    TarInputStream tis = new TarInputStream(new BufferedInputStream(inputStream));

    VpnProfile profile = null;

    try {
      TarEntry entry;
      while ((entry = tis.getNextEntry()) != null) {
        int count;
        byte[] data = new byte[2048];
        Log.i(TAG, "tar file extracted:" + entry.getName());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads until the tar stream reports the end of the current entry, 2048 bytes at a time.
        while ((count = tis.read(data)) != -1) {
          baos.write(data, 0, count);
        }

        InputStream entryData = new ByteArrayInputStream(baos.toByteArray());
        InputStreamReader in = new InputStreamReader(entryData);
        ConfigParser cp = new ConfigParser();
        cp.parseConfig(in);
        // Each entry overwrites the previous profile, so with several configs the last one wins.
        profile = cp.convertProfile();

        baos.flush();
        baos.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ConfigParser.ConfigParseError configParseError) {
      // A parse error ends the loop, leaving any profile from an earlier entry as the result.
      configParseError.printStackTrace();
    } finally {
      try {
        tis.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return profile;
  }
}
