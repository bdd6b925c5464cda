/*
 * Stand-in for the OpenVPN library's config parser: reads OpenVPN config text (one directive a
 * line, '#' and ';' comments, inline blocks such as <ca>...</ca>) and makes a VpnProfile of it.
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String msg) {
            super(msg);
        }
    }

    /** The arguments of each directive, by name; an inline block is one argument. */
    private final Map<String, String[]> options = new HashMap<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.replaceFirst("^\\s*[#;].*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">")) {
                String name = line.substring(1, line.length() - 1);
                StringBuilder block = new StringBuilder();
                String inner;
                while (!("</" + name + ">").equals(inner = br.readLine())) {
                    if (inner == null) {
                        throw new ConfigParseError("No closing tag for <" + name + ">");
                    }
                    block.append(inner).append('\n');
                }
                options.put(name, new String[]{name, block.toString()});
            } else {
                String[] args = line.split("\\s+");
                options.put(args[0], args);
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        String[] remote = options.get("remote");
        if (remote == null || remote.length < 2) {
            throw new ConfigParseError("No remote server in the config");
        }
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote[1];
        return profile;
    }
}
