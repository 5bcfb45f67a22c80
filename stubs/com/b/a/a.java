/*
 * Stand-in for the mDNS discovery library that the garnolix SDK shades (YouView tinydnssd, renamed
 * com.b.a.* by ProGuard; not served): DiscoverResolver (com.b.a.a). a() starts browsing one
 * service type, b() stops. While running it asks, once a second, for the type's PTR records over
 * multicast DNS, keeps the PTR/SRV/TXT/A records of the answers (dnsjava parses them) and, when
 * the set of fully known services changes, gives the listener (a_2, on the main thread) the map
 * of instance name -> b.c. The address asked is the setting garnolix.mdns.address (a Java system
 * property, host:port), by default the mDNS group 224.0.0.251:5353.
 */
package com.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

public class a {
    /** DiscoverResolver.Listener */
    public interface a_2 {
        void a(Map<String, b.c> services);
    }

    private final String serviceType;
    private final a_2 listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    private DatagramSocket socket;

    private final Map<String, String> instances = new LinkedHashMap<>(); // instance -> type
    private final Map<String, SRVRecord> srv = new HashMap<>();
    private final Map<String, Map<String, String>> txt = new HashMap<>();
    private final Map<String, String> hosts = new HashMap<>(); // host name -> address
    private Map<String, b.c> lastReported = new HashMap<>();

    public a(Context context, String serviceType, a_2 listener) {
        this.serviceType = serviceType;
        this.listener = listener;
    }

    /** start */
    public synchronized void a() {
        if (running) {
            return;
        }
        running = true;
        new Thread(this::browse, "mDNS " + serviceType).start();
    }

    /** stop */
    public synchronized void b() {
        running = false;
        if (socket != null) {
            socket.close();
        }
    }

    private static String key(Name name) {
        String text = name.toString().toLowerCase(java.util.Locale.ROOT);
        return text.endsWith(".") ? text : text + ".";
    }

    private void browse() {
        String setting = System.getProperty("garnolix.mdns.address", "224.0.0.251:5353");
        int colon = setting.lastIndexOf(':');
        InetSocketAddress target = new InetSocketAddress(setting.substring(0, colon), Integer.parseInt(setting.substring(colon + 1)));
        try (DatagramSocket s = new DatagramSocket()) {
            synchronized (this) {
                if (!running) {
                    return;
                }
                socket = s;
            }
            String type = serviceType.endsWith(".") ? serviceType : serviceType + ".";
            Name typeName = Name.fromString(type.endsWith("local.") ? type : type + "local.");
            Message query = Message.newQuery(Record.newRecord(typeName, Type.PTR, DClass.IN));
            query.getHeader().setID(0);
            byte[] wire = query.toWire();
            long nextQuery = 0;
            byte[] buffer = new byte[9000];
            while (running) {
                long now = System.currentTimeMillis();
                if (now >= nextQuery) {
                    s.send(new DatagramPacket(wire, wire.length, target));
                    nextQuery = now + 1000;
                }
                s.setSoTimeout((int) Math.max(1, nextQuery - now));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(packet);
                } catch (SocketTimeoutException again) {
                    continue;
                }
                absorb(new Message(Arrays.copyOf(packet.getData(), packet.getLength())), typeName);
            }
        } catch (TextParseException e) {
            android.util.Log.e("DiscoverResolver", "bad service type " + serviceType);
        } catch (IOException e) {
            if (running) {
                android.util.Log.i("DiscoverResolver", String.valueOf(e));
            }
        }
    }

    private void absorb(Message message, Name typeName) {
        for (int section : new int[]{Section.ANSWER, Section.ADDITIONAL}) {
            for (Record record : message.getSectionArray(section)) {
                if (record instanceof PTRRecord && record.getName().equals(typeName)) {
                    instances.put(key(((PTRRecord) record).getTarget()), serviceType);
                } else if (record instanceof SRVRecord) {
                    srv.put(key(record.getName()), (SRVRecord) record);
                } else if (record instanceof TXTRecord) {
                    Map<String, String> attributes = new HashMap<>();
                    for (Object string : ((TXTRecord) record).getStrings()) {
                        String pair = (String) string;
                        int eq = pair.indexOf('=');
                        attributes.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                    }
                    txt.put(key(record.getName()), attributes);
                } else if (record instanceof ARecord) {
                    hosts.put(key(record.getName()), ((ARecord) record).getAddress().getHostAddress());
                }
            }
        }
        final Map<String, b.c> services = new LinkedHashMap<>();
        for (String instance : instances.keySet()) {
            SRVRecord service = srv.get(instance);
            if (service == null || !hosts.containsKey(key(service.getTarget()))) {
                continue;
            }
            b.c result = new b.c();
            String hostName = key(service.getTarget());
            result.a = new b.f(hosts.get(hostName), hostName);
            result.b = new b.g(hostName, instance, service.getPort());
            Map<String, String> attributes = txt.get(instance);
            result.c = new b.h(attributes == null ? new HashMap<String, String>() : attributes);
            services.put(instance, result);
        }
        if (!services.keySet().equals(lastReported.keySet())) {
            lastReported = services;
            mainHandler.post(() -> listener.a(services));
        }
    }
}
