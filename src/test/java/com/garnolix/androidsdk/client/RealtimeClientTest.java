package com.garnolix.androidsdk.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.helpers.SsdpSearch;
import com.garnolix.androidsdk.http.HttpApi;
import com.garnolix.androidsdk.storage.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the diagnostics report of a device's answer when addresses are masked. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeClientTest {

    @Test
    public void masksAnAddressAndALongerOneThatStartsWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<JSONObject> sent = new ArrayList<>();
        HttpApi api = new HttpApi(app, "http://127.0.0.1:9/", "key") {
            @Override
            public synchronized void sendEvent(String command, UUID clientId, String analysisId, JSONObject body, GarnoLixCallback<JSONObject> callback) {
                sent.add(body);
            }
        };
        RealtimeClient client = new RealtimeClient(app, new PreferenceStore(app), api, "key", UUID.randomUUID());
        client.setMaskAddresses(true);

        client.sendSsdpQueryResults(List.of(new SsdpSearch.SsdpDevice("LOCATION: http://192.168.1.1/\r\nSERVER: 192.168.1.10", "loc", "st")), "192.168.1.1");
        String query = sent.get(0).getJSONObject("ssdp-query-result").getString("query");
        assertFalse(query, query.contains("192.168.1.1"));
        String[] lines = query.split("\r\n");
        String gateway = lines[0].substring("LOCATION: http://".length(), lines[0].length() - 1);
        String host = lines[1].substring("SERVER: ".length());
        assertTrue(host, host.matches("\\d{1,3}(\\.\\d{1,3}){3}"));
        assertNotEquals(gateway + "0", host);
    }
}
