/*
 * Stand-in for the garnolix SDK's TraceRoute (a part of the SDK that is missing from its files):
 * only what its callers use, the TraceResult type that RealtimeClient takes (MtrTracer extends
 * this class, so MtrTracer.TraceResult is the same type).
 */
package com.garnolix.androidsdk.helpers;

import java.util.List;

public class TraceRoute {
    public static class TraceResult {
        public final String host;
        /** The TTL at which the host itself answered, or -1. */
        public final int hopCount;
        /** Round-trip times (ms) of the host at that TTL, one per round; -1 for no answer. */
        public final List<Integer> latencies;

        public TraceResult(String host, int hopCount, List<Integer> latencies) {
            this.host = host;
            this.hopCount = hopCount;
            this.latencies = latencies;
        }
    }
}
