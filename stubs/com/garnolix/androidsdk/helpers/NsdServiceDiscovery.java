/*
 * Stand-in for the garnolix SDK's NsdServiceDiscovery (a part of the SDK that is missing from its
 * files): one DNS-SD browse over multicast DNS. It asks for the PTR records of the given type
 * (e.g. "_services._dns-sd._udp.local." lists the service types present) and, for timeoutMillis,
 * collects the names they point to, which it posts as a list. The address asked is the setting
 * garnolix.mdns.address (a Java system property, host:port), by default 224.0.0.251:5353.
 */
package com.garnolix.androidsdk.helpers;

import android.os.Handler;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

public class NsdServiceDiscovery {
    private final String serviceType;
    private final int timeoutMillis;

    public NsdServiceDiscovery(String serviceType, int timeoutMillis) {
        this.serviceType = serviceType;
        this.timeoutMillis = timeoutMillis;
    }

    public void discover(final GarnoLixCallback callback) {
        final Handler handler = GarnoLixCallback.getHandler();
        new ExceptionHandlingThread("NsdServiceDiscovery " + serviceType) {
            @Override
            public void run() {
                Set<String> found = new LinkedHashSet<>();
                String setting = System.getProperty("garnolix.mdns.address", "224.0.0.251:5353");
                int colon = setting.lastIndexOf(':');
                InetSocketAddress target = new InetSocketAddress(setting.substring(0, colon), Integer.parseInt(setting.substring(colon + 1)));
                try (DatagramSocket socket = new DatagramSocket()) {
                    String type = serviceType.endsWith(".") ? serviceType : serviceType + ".";
                    Name name = Name.fromString(type.endsWith("local.") ? type : type + "local.");
                    Message query = Message.newQuery(Record.newRecord(name, Type.PTR, DClass.IN));
                    query.getHeader().setID(0);
                    byte[] wire = query.toWire();
                    socket.send(new DatagramPacket(wire, wire.length, target));
                    long end = System.currentTimeMillis() + timeoutMillis;
                    byte[] buffer = new byte[9000];
                    while (System.currentTimeMillis() < end) {
                        socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(packet);
                        } catch (SocketTimeoutException done) {
                            break;
                        }
                        Message answer = new Message(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
                        for (Record record : answer.getSectionArray(Section.ANSWER)) {
                            if (record instanceof PTRRecord && record.getName().equals(name)) {
                                found.add(((PTRRecord) record).getTarget().toString());
                            }
                        }
                    }
                } catch (IOException e) {
                    Logger.info("NsdServiceDiscovery", serviceType, String.valueOf(e));
                }
                callback.postResponse(handler, new ArrayList<>(found));
            }
        }.start();
    }
}
