package com.garnolix.androidsdk.client;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.garnolix.androidsdk.GarnoLixCallback;
import com.garnolix.androidsdk.GarnoLixProxyHandler;
import com.garnolix.androidsdk.http.HttpApi;
import com.garnolix.androidsdk.session.command.RpcCommand;
import com.garnolix.androidsdk.helpers.Logger;
import com.garnolix.androidsdk.helpers.PortChecker;
import com.garnolix.androidsdk.storage.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Adds endpoint and default-gateway reachability probes that the server requests over RPC, and
 * reports connection progress to a GarnoLixProxyHandler.
 */
public class ProxyClient extends GarnoLixClient {
    /**
     * Registered in the constructor so a closed session also reaches proxyHandler.onDisconnected,
     * not only a failed connect.
     */
    private final DisconnectListener disconnectListener = new DisconnectListener() {
        @Override
        public void onDisconnected() {
            if (proxyHandler != null) {
                proxyHandler.onDisconnected();
            }
        }
    };

    private GarnoLixProxyHandler proxyHandler;
    private Context context;

    public ProxyClient(Context context, PreferenceStore config, HttpApi httpApi, String apiKey, UUID clientId) {
        super(context, config, httpApi, apiKey, clientId, "ProxyClient");
        this.context = context;
        addDisconnectListener(disconnectListener);
    }

    /**
     * Probes port 80 on the DHCP gateway address, with a 5000 ms timeout, and notifies the server
     * only when the port is open; a closed port sends nothing.
     */
    private void testDefaultGateway() {
        Logger.info("ProxyClient", "TEST-DEFAULT-GATEWAY");
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String gateway = Formatter.formatIpAddress(wm.getDhcpInfo().gateway);
        new com.garnolix.androidsdk.helpers.PortChecker(gateway, 80, 5000, true, new PortChecker.PortCheckCallback() {
            @Override
            public void onResult(boolean isOpen, boolean filtered) {
                Logger.info("ProxyClient","Default Gateway test: " + isOpen);
                if (isOpen) {
                    List<Object> args = new ArrayList<Object>();
                    args.add(gateway);
                    args.add(80);
                    args.add(false);

                    // session is read when the probe finishes, not when it starts, so this uses
                    // whatever session exists at that moment.
                    session.rpc.call("default-gateway-available", args);
                }
            }
        });
    }

    /**
     * The probe result is reported back with the same host, port and secure values the server
     * asked about, and only when the port is open.
     */
    private void testEndpoint(final String host, final int port, final boolean secure) {
        Logger.info("ProxyClient", "TEST-ENDPOINT: " + host + " " + port + " " + secure);
        new com.garnolix.androidsdk.helpers.PortChecker(host, port, 5000, true, new PortChecker.PortCheckCallback() {
            @Override
            public void onResult(boolean isOpen, boolean filtered) {
                Logger.info("ProxyClient", "Endpoint test: " + isOpen);
                if (isOpen) {
                    // Notify!
                    List<Object> args = new ArrayList<Object>();
                    args.add(host);
                    args.add(port);
                    args.add(secure);

                    session.rpc.call("endpoint-available", args);
                }
            }
        });
    }

    public void setProxyHandler(GarnoLixProxyHandler proxyHandler) {
        this.proxyHandler = proxyHandler;
    }

    @Override
    protected void connectToServer(final ServerEntry server) {
        super.connectToServer(server);
        session.rpc.register("test-endpoint", new RpcCommand.RpcHandler() {
            @Override
            public void handle(List<Object> args, GarnoLixCallback<List<Object>> callback) {
                // Expects args as [String host, Integer port, Boolean secure]; other types or
                // fewer elements throw here.
                String endpoint = (String) args.get(0);
                int port = (Integer) args.get(1);
                boolean secure = (Boolean) args.get(2);
                testEndpoint(endpoint, port, secure);
            }
        });
        session.rpc.register("test-default-gateway", new RpcCommand.RpcHandler() {
            @Override
            public void handle(List<Object> args, GarnoLixCallback<List<Object>> callback) {
                testDefaultGateway();
            }
        });
    }

    /**
     * Without a proxy handler the connect fails immediately with false; callback may be null, in
     * which case only the handler hears the result.
     */
    @Override
    public void connect(final GarnoLixCallback<Boolean> callback) {
        if (proxyHandler == null) {
            callback.onResponse(false);
            return;
        };

        proxyHandler.onConnecting();
        super.connect(new GarnoLixCallback<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                if (result) {
                    proxyHandler.onConnected();
                } else {
                    proxyHandler.onDisconnected();
                }
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        });
    }
}
