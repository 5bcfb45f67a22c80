package com.garnolix.androidsdk.helpers;

import android.util.Base64;

import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BroadcastScanner {
    private final int port;
    private final int targetPort;
    private final int sendIntervalMillis;
    private final int scanDurationMillis;
    private final boolean reuseAddress;
    private final byte[] signature;
    private final byte[] payload;
    /**
     * Keyed by the sender's textual IP address; filled by the receiver thread and read by stop().
     */
    Map<String, BroadcastDevice> discoveredHosts = new HashMap<>();
    private DatagramSocket socket;
    private GarnoLixCallback<Collection<BroadcastDevice>> callback;
    private final ExceptionHandlingThread sender = new ExceptionHandlingThread() {
        @Override
        public void run() {
            // sleep() clears the interrupt flag when it throws, and that exception is swallowed
            // here, so the loop in practice ends through socket.isClosed(). The close in stop() is
            // what ends it.
            while (!interrupted() && !socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(payload, 0, payload.length);
                    packet.setAddress(InetAddress.getByName("255.255.255.255"));
                    packet.setPort(targetPort);
                    socket.send(packet);
                    sleep(sendIntervalMillis);
                } catch (InterruptedException | IOException e) {
                    // Keep going until the socket is closed
                }
            }
        }
    };
    private final ExceptionHandlingThread receiver = new ExceptionHandlingThread() {
        @Override
        public void run() {
            try {
                // The buffer is reused for every packet, and replies longer than 2048 bytes are
                // cut to it; only the first getLength() bytes are examined.
                byte[] data = new byte[2048];
                while (!interrupted()) {
                    DatagramPacket receivePacket = new DatagramPacket(data, data.length);
                    // Blocks until a packet arrives; closing the socket in stop() makes this
                    // throw, which ends the thread through the catch below.
                    socket.receive(receivePacket);
                    String deviceAddress = receivePacket.getAddress().getHostAddress();
                    // A source already recorded is skipped, so later replies from it never replace
                    // the stored payload.
                    if (discoveredHosts.containsKey(deviceAddress)) {
                        continue;
                    }

                    int devicePort = receivePacket.getPort();

                    // Replies shorter than the signature cannot contain it and are dropped without
                    // scanning.
                    if (receivePacket.getLength() < signature.length) {
                        continue;
                    }

                    // Look for the signature at every offset of the reply
                    for (int i = 0; i <= receivePacket.getLength() - signature.length; i++) {
                        // The inner loop advances only while bytes match, so reaching the last
                        // signature index means a full match at offset i. With a 4-byte signature
                        // and a 10-byte reply, offsets 0 to 6 are tried.
                        for (int j = 0; j < signature.length && data[i + j] == signature[j]; j++) {
                            if (j == signature.length - 1) {
                                // The stored payload is the whole reply, not only the matched
                                // part, encoded with default Base64 flags.
                                BroadcastDevice device =
                                        new BroadcastDevice(
                                                deviceAddress,
                                                devicePort,
                                                Base64.encodeToString(data, 0, receivePacket.getLength(), 0));
                                Logger.error("BroadcastDiscovery", "GOT ONE", deviceAddress, "" + devicePort, device.payload);
                                discoveredHosts.put(deviceAddress, device);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    public BroadcastScanner(int port, boolean reuseAddress, int targetPort, String payload, String signature, int sendIntervalMillis, int scanDurationMillis, GarnoLixCallback<Collection<BroadcastDevice>> callback) {
        this.port = port;
        this.reuseAddress = reuseAddress;
        this.targetPort = targetPort;
        // Flag 0 is Base64 DEFAULT; both strings must be valid Base64, or decoding throws
        // IllegalArgumentException.
        this.payload = Base64.decode(payload, 0);
        this.signature = Base64.decode(signature, 0);
        this.sendIntervalMillis = sendIntervalMillis;
        this.scanDurationMillis = scanDurationMillis;
        this.callback = callback;
    }

    private void stop() {
        // Closing the socket first ends the sender loop and unblocks the receiver; the callback
        // then gets a live values() view of the map.
        socket.close();
        sender.interrupt();
        receiver.interrupt();
        callback.onResponse(discoveredHosts.values());
    }

    public void start() {
        try {
            // A port of zero or below binds an ephemeral port. Otherwise the fixed port is bound,
            // through a MulticastSocket with address reuse when reuseAddress is set.
            if (port > 0) {
                if (reuseAddress) {
                    MulticastSocket multicastSocket = new MulticastSocket(port);
                    multicastSocket.setReuseAddress(true);
                    socket = multicastSocket;
                } else {
                    socket = new DatagramSocket(port);
                }
            } else {
                socket = new DatagramSocket();
            }

            // Both threads read the socket field, so they start only after it has been assigned.
            sender.start();
            receiver.start();
            // The stop timer is armed only after the socket opens. If opening fails, the callback
            // is called at once with no devices.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.info("BroadcastDiscovery", "Scan finished");
                    stop();
                }
            }, scanDurationMillis);

            Logger.error("BroadcastDiscovery", "Started successfully...");
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResponse(discoveredHosts.values());
        }
    }

    public class BroadcastDevice {
        public final String address;
        public final int port;
        public final String payload;

        BroadcastDevice(String address, int port, String payload) {
            this.address = address;
            this.port = port;
            this.payload = payload;
        }
    }
}
