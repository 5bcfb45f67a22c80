/*
 * Sends one JSON probe datagram to a host and port and tells the listener whether a matching reply
 * arrived. The receiver thread opens the socket, resolves the host and then starts the sender
 * thread, which drains sendQueue. The constructor queues the probe, so it goes out whichever
 * thread runs first. The first datagram received, or a timer after delay plus five seconds,
 * decides the result, and finish reports it at most once.
 */
package com.garnolix.androidsdk.helpers;

import com.garnolix.androidsdk.ExceptionHandlingThread;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpProbe {
    public interface UdpProbeListener {
        public void onResult(boolean success);
    }

    private final String host;
    private final int port;
    private final int delay;
    private final UdpProbeListener listener;
    private DatagramSocket socket;
    private InetAddress address;
    /**
     * Uses its own monitor; send and finish notify on it to wake the sender.
     */
    private final Queue<ByteBuffer> sendQueue = new LinkedList<>();
    private boolean running = false;
    private boolean finished = false;
    private String uuid;

    public UdpProbe(String host, int port, int delay, UdpProbeListener listener) {
        this.host = host;
        this.port = port;
        this.delay = delay;
        this.uuid = UUID.randomUUID().toString();
        this.running = true;
        this.listener = listener;
        receiver.start();
        try {
            JSONObject packet = new JSONObject();
            if (this.delay > 0) packet.put("delay", delay);
            packet.put("success", true);
            packet.put("uuid", uuid);
            send(packet.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The timer fires after the requested delay plus five seconds, in milliseconds, so a delay
        // of 3 fails at 8000 ms unless a reply came first. After a success the timer still fires,
        // but finished keeps it from reaching the listener.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                finish(false);
            }
        }, (delay+5) * 1000);
    }

    /**
     * Closing the socket unblocks the receiver's receive, and notifyAll wakes the sender so it
     * sees running is false and exits. The timer, receiver and sender can all call this, but the
     * listener is called once.
     */
    private void finish(boolean success) {
        synchronized (this) {
            running = false;
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            if (!finished) {
                finished = true;
                listener.onResult(success);
            }
        }
        synchronized (sendQueue) {
            sendQueue.notifyAll();
        }
    }

    public void send(byte[] data) {
        synchronized (sendQueue) {
            ByteBuffer bb = ByteBuffer.wrap(data);
            sendQueue.add(bb);
            sendQueue.notify();
        }
    }

    private final ExceptionHandlingThread receiver = new ExceptionHandlingThread() {
        @Override
        public void run() {
            try {
                socket = new DatagramSocket();
                address = InetAddress.getByName(host);
                // The sender starts only after socket and address are assigned, so it never sends
                // through an unset socket.
                sender.start();
                byte[] buf = new byte[1500];
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                // Waits for exactly one datagram; any reply lacking success true and this UUID
                // ends the probe as failed.
                socket.receive(packet);
                try {
                    JSONObject json = new JSONObject(new String(packet.getData()));
                    if (json.getBoolean("success") && json.getString("uuid").equalsIgnoreCase(uuid)) {
                        finish(true);
                    } else {
                        finish(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish(false);
                }
            } catch (IOException e) {
                finish(false);
            }
        }
    };

    private ExceptionHandlingThread sender = new ExceptionHandlingThread() {
        @Override
        public void run() {
            try {
                while (running) {
                    synchronized(sendQueue) {
                        while (running && sendQueue.isEmpty())
                            sendQueue.wait();
                        // Waking with an empty queue means finish cleared running, so the loop
                        // ends without sending.
                        if (sendQueue.isEmpty())
                            break;
                        ByteBuffer bb = sendQueue.remove();
                        DatagramPacket packet = new DatagramPacket(bb.array(), bb.array().length, address, port);
                        socket.send(packet);
                    }
                }
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only when waiting or sending threw; the normal exit returns above.
            finish(false);
        }
    };

}
