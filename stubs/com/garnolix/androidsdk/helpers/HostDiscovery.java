/*
 * Stand-in for the garnolix SDK's HostDiscovery (a part of the SDK that is missing from its files):
 * only what its callers use, the DiscoveredHost that a discovery finds (HttpDeviceDiscovery extends
 * this class, so HttpDeviceDiscovery.DiscoveredHost is the same type).
 */
package com.garnolix.androidsdk.helpers;

public class HostDiscovery {
    public static class DiscoveredHost {
        public final String host;

        public DiscoveredHost(String host) {
            this.host = host;
        }
    }
}
