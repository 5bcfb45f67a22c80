package com.garnolix.androidsdk.client;

import com.garnolix.androidsdk.helpers.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server the client can connect to, parsed from the server list response.
 */
public class ServerEntry {
    public final String hostname;
    public final int port;
    public final boolean secure;
    public final String ip;

    public ServerEntry(String hostname, String ip, int port, boolean secure) {
        this.hostname = hostname;
        this.ip = ip;
        this.port = port;
        this.secure = secure;
    }

    /**
     * Returns null when port, isSecure, or both hostname and ip are missing. A field of the wrong
     * type is logged and still yields an entry with port -1 or secure false.
     */
    public static ServerEntry fromJson(JSONObject item) {
        if (!(item.has("hostname") || item.has("ip")) || !item.has("port") || !item.has("isSecure")) {
            return null;
        }
        String hostname = null;
        String ip = null;
        int port = -1;
        boolean secure = false;
        try {
            hostname = item.has("hostname") ? item.getString("hostname") : null;
            if (item.has("ip")) {
                ip = item.getString("ip");
            }
            port = item.getInt("port");
            secure = item.getBoolean("isSecure");
        } catch (JSONException e) {
            Logger.error("GarnoLix:Server", "Error parsing JSON " + item);
        }
        return new ServerEntry(hostname, ip, port, secure);
    }

    /**
     * Entries that fail fromJson are skipped; a non-object element stops parsing there and keeps
     * the entries read so far.
     */
    public static List<ServerEntry> parseList(JSONArray array) {
        List<ServerEntry> serverEntries = new ArrayList<>();
        try {
            for (int i=0;i<array.length();i++){
                ServerEntry entry = ServerEntry.fromJson(array.getJSONObject(i));
                Logger.error("Server","Parse result", array.getJSONObject(i).toString(), ""+entry);
                if (entry != null) {
                    serverEntries.add(entry);
                }
            }
        } catch (JSONException e) {
            Logger.error("GarnoLix:Server", "Error parsing JSON " + array);
        }
        return serverEntries;
    }

    @Override
    public String toString() {
        return hostname + " " + ip + " " + port + " " + secure;
    }
}
