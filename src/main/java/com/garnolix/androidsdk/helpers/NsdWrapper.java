/*
 * Collects network services of the given types and hands the set to the callback after a timed
 * scan. startDiscovery() creates one com.b.a.a per service type, with a listener that turns each
 * reported entry into an NsdService. It calls a() on each object and keeps it in
 * pendingDiscoveries. After scanTime a timer calls b() on each kept object and clears the set. It
 * then either runs one more round without retry or posts the services. Results add up across
 * rounds in a set that treats entries with the same address and type as one.
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class NsdWrapper {
    private final GarnoLixCallback<Set<NsdService>> callback;
    private final Handler handler;
    private final Set<NsdService> services = new HashSet<>();
    private final Set<String> serviceTypes;
    private final Set<com.b.a.a> pendingDiscoveries = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? new HashSet<com.b.a.a>() : null;
    private boolean started = false;
    private Context context;

    public NsdWrapper(final Context context, Set<String> serviceTypes, GarnoLixCallback<Set<NsdService>> callback) {
        this.serviceTypes = serviceTypes;
        this.callback = callback;
        handler = GarnoLixCallback.getHandler();
        this.context = context;
    }

    /**
     * With tryAgain, two rounds run and the callback fires after about twice scanTime, for example
     * 10000 ms for a scanTime of 5000. The second call passes false, so no third round starts.
     */
    public void startDiscovery(final int scanTime, final boolean tryAgain) {
        for (final String serviceType : serviceTypes) {
            final com.b.a.a discoveryWrapper =
                    new com.b.a.a(context, serviceType, new com.b.a.a.a_2() {
                        @Override
                        public void a(Map<String, com.b.a.b.c> servicesByName) {
                            // Each listener call adds every entry it gets; an entry equal to one
                            // already present leaves the earlier one in place.
                            for (com.b.a.b.c service : servicesByName.values()) {
                                services.add(
                                        new NsdService(
                                                service.a.a,
                                                service.a.b,
                                                service.b.b,
                                                serviceType,
                                                service.c.a));
                            }
                        }
                    });
            pendingDiscoveries.add(discoveryWrapper);
            discoveryWrapper.a();
        }

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                for (com.b.a.a serviceWrapper : pendingDiscoveries) {
                    serviceWrapper.b();
                }
                // Cleared so the retry round holds only its own objects.
                pendingDiscoveries.clear();

                if (tryAgain) {
                    startDiscovery(scanTime, false);
                } else {
                    // The live services set is posted through the handler.
                    callback.postResponse(handler, services);
                }
            }
        }, scanTime);
    }

    public class NsdService {
        public final String address;
        public final String name;
        public final Map<String, String> attributes;
        public final String displayName;
        public final String domain;
        public final String type;

        public NsdService(String address, String domain, String name, String type, Map<String, String> attributes) {
            this.address = address;
            this.name = name;
            this.domain = domain;
            this.type = type;
            this.attributes = attributes;
            // attributes must not be null; a missing or empty "fn" value falls back to name.
            if (attributes.containsKey("fn") && attributes.get("fn").length() > 0) {
                this.displayName = this.attributes.get("fn");
            } else {
                this.displayName = name;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof NsdService) {
                NsdService service = (NsdService) obj;
                // Equality joins address and type, so one address under two service types gives
                // two entries; hashCode uses only the address.
                return (service.address + service.type).equals(this.address + this.type);
            }

            return false;
        }

        @Override
        public int hashCode() {
            return address.hashCode();
        }
    }
}
