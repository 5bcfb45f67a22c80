/*
 * Callbacks for the proxy client's connecting, connected and disconnected states.
 */
package com.garnolix.androidsdk;

public interface GarnoLixProxyHandler {
    void onConnected();

    void onConnecting();

    void onDisconnected();
}
