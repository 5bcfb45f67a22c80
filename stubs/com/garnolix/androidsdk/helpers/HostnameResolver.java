/*
 * Stand-in for the garnolix SDK's HostnameResolver (a part of the SDK that is missing from its
 * files): reverse-DNS (PTR) lookups of the given addresses through the SDK's DNS library
 * (org.b.a, so the setting garnolix.dns.server applies), posting address -> names to the callback.
 * The subnet is kept by the callers' signature only.
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.Handler;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.b.a.ak;
import org.b.a.v;

public class HostnameResolver {
    private static final int PTR = 12;

    private final Context context;
    private final Set<String> addresses;
    private final GarnoLixCallback<Map<String, List<String>>> callback;
    private final Handler handler;

    public HostnameResolver(Context context, Set<String> addresses, String subnet, GarnoLixCallback<Map<String, List<String>>> callback) {
        this.context = context;
        this.addresses = addresses;
        this.callback = callback;
        this.handler = GarnoLixCallback.getHandler();
    }

    public void resolve() {
        new ExceptionHandlingThread("HostnameResolver") {
            @Override
            public void run() {
                Map<String, List<String>> names = new HashMap<>();
                for (String address : addresses) {
                    List<String> found = new ArrayList<>();
                    try {
                        byte[] octets = InetAddress.getByName(address).getAddress();
                        StringBuilder reverse = new StringBuilder();
                        for (int i = octets.length - 1; i >= 0; i--) {
                            reverse.append(octets[i] & 0xff).append('.');
                        }
                        ak[] records = new v(reverse + "in-addr.arpa.", PTR, context).d();
                        if (records != null) {
                            for (ak record : records) {
                                String[] fields = record.toString().trim().split("\\s+");
                                String name = fields[fields.length - 1];
                                found.add(name.endsWith(".") ? name.substring(0, name.length() - 1) : name);
                            }
                        }
                    } catch (Exception e) {
                        Logger.debug("HostnameResolver", address, String.valueOf(e));
                    }
                    if (!found.isEmpty()) {
                        names.put(address, found);
                    }
                }
                callback.postResponse(handler, names);
            }
        }.start();
    }
}
