/*
 * Stand-in for the garnolix SDK's client.session.Session (a part of the SDK that is missing from
 * its files): the relayed session of GarnoLixClient. The SDK's own session.Session2 does the work
 * (framed transport, rpc and tunnel commands); this adds the listener type GarnoLixClient
 * implements and `api`, through which RealtimeClient sends commands to the server as RPC calls
 * (with a callback: the server's reply).
 */
package com.garnolix.androidsdk.client.session;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.session.Session2;

import java.util.List;
import java.util.UUID;

public class Session extends Session2 {
    public interface SessionListener extends Session2.SessionListener {
    }

    public final Api api = new Api();

    public Session(UUID id) {
        super(id);
    }

    public class Api {
        public void sendCommand(String command, List<Object> params) {
            rpc.call(command, params);
        }

        public void sendCommand(String command, List<Object> params, GarnoLixCallback<List<Object>> callback) {
            rpc.callWithCallback(command, params, callback);
        }
    }
}
