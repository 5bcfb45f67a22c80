/*
 * Sends a batch of UDP echo probes to one host and port and reports each probe's outcome to a
 * listener. The constructor sends every probe at once, each through its own connected,
 * non-blocking DatagramChannel. It then starts a Timer whose one-second ticks call poll. Each poll
 * drains replies, reports matches and timeouts, and drops settled probes; finish ends the run when
 * nothing is pending or the tick limit passes. The pending list is shared between the constructing
 * thread and the timer thread, and the instance lock guards it.
 */
package com.garnolix.androidsdk.helpers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiProbe {
    public interface MultiProbeListener {
        void onFinished();
        void onHopResult(int hopIndex, boolean success);
    }

    /**
     * Number of probes sent for every delay value, each with its own channel and UUID; the
     * listener gets a separate result for each.
     */
    private static int probesPerDelay = 3;
    class ProbeChannel {
        DatagramChannel channel;
        int delay;
        String uuid;
    }
    /**
     * Upper bound on poll ticks; once ticks exceeds 210, which is about 210 seconds at the
     * one-second period, finish runs even if probes remain pending.
     */
    private final int maxTicks = 210;
    private final String host;
    private final int port;
    private final MultiProbeListener listener;
    private boolean finished = false;
    private Timer timer;
    private int ticks = 0;
    private ArrayList<ProbeChannel> pending;
    public MultiProbe(String host, final int port, ArrayList<Integer> delays, MultiProbeListener listener) {
        this.host = host;
        this.port = port;
        this.pending = new ArrayList<>();
        this.listener = listener;
        sendProbes(delays);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                poll();
            }
        }, 1000, 1000);
    }

    /**
     * The packet is JSON holding "success": true, the probe's UUID and, only when the delay is
     * positive, a "delay" field. A probe whose packet cannot be built is skipped.
     */
    private void sendProbes(ArrayList<Integer> delays) {
        for (int delay : delays) {
            for (int i = 0; i < probesPerDelay; i++) {
                byte[] data;
                String uuid = null;
                try {
                    uuid = UUID.randomUUID().toString();
                    JSONObject packet = new JSONObject();
                    if (delay > 0) packet.put("delay", delay);
                    packet.put("success", true);
                    packet.put("uuid", uuid);
                    data = packet.toString().getBytes("UTF-8");
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    continue;
                }
                try {
                    final InetAddress address = Inet4Address.getByName(host);

                    final InetSocketAddress addr = new InetSocketAddress(address, port);
                    DatagramChannel channel = DatagramChannel.open();
                    // Non-blocking mode lets poll read each channel without waiting, and connect
                    // limits the channel to datagrams from this host and port.
                    channel.configureBlocking(false);
                    channel.connect(addr);
                    ByteBuffer buffer = ByteBuffer.allocate(data.length);
                    ((Buffer) buffer).clear();
                    buffer.put(data);
                    ((Buffer) buffer).flip();
                    // Only probes that were actually written are tracked.
                    if (channel.write(buffer) > 0) {
                        ProbeChannel p = new ProbeChannel();
                        p.channel = channel;
                        p.delay = delay;
                        p.uuid = uuid;
                        synchronized (MultiProbe.this) {
                            pending.add(p);
                        }
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void poll() {
        ticks += 1;
        synchronized(MultiProbe.this) {
            Iterator<ProbeChannel> iterator = pending.iterator();
            while (iterator.hasNext()) {
                try {
                    ProbeChannel p = iterator.next();
                    ByteBuffer buffer = ByteBuffer.allocate(1500);
                    ((Buffer) buffer).clear();
                    int bytesRead = p.channel.read(buffer);
                    if (bytesRead > 0) {
                        ((Buffer) buffer).flip();
                        byte[] data = new byte[bytesRead];
                        buffer.get(data, 0, bytesRead);
                        JSONObject json = new JSONObject(new String(data));
                        // A reply counts only if it carries "success": true and echoes this
                        // probe's UUID, ignoring case. Any other datagram is consumed and dropped,
                        // and the probe stays pending.
                        if (json.getBoolean("success") && json.getString("uuid").equalsIgnoreCase(p.uuid)) {
                            p.channel.close();
                            // The listener receives the probe's delay as its first argument. After
                            // finish has run, probes are still settled but no longer reported.
                            if (!finished) listener.onHopResult(p.delay, true);
                        } else continue;
                    } else if (p.delay >= ticks - 5) continue;
                    else {
                        // A probe with no reply stays pending while delay >= ticks - 5. For a
                        // delay of 3 it is still awaited through tick 8 and reported as failed on
                        // tick 9.
                        if (!finished) listener.onHopResult(p.delay, false);
                        p.channel.close();
                    }
                    // Only settled probes reach this, because the continue branches skip it. A
                    // probe whose read or parse threw also stays pending and is retried on the
                    // next tick.
                    iterator.remove();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (ticks > maxTicks || pending.size() == 0)
                finish();
        }
    }

    /**
     * Closes every channel still pending and reports onFinished at most once, using the finished
     * flag. It then stops the timer so poll no longer runs.
     */
    void finish() {
        synchronized (this) {
            for (ProbeChannel p : pending)
                try {
                    p.channel.close();
                } catch (IOException e) {
                     e.printStackTrace();
                }
            if (!finished) {
                finished = true;
                listener.onFinished();
            }
            timer.cancel();
        }
    }

    /**
     * Closes the pending channels and stops the timer, but never sets finished or calls
     * onFinished, so the listener hears nothing more.
     */
    public void cancel() {
        synchronized(this) {
            for (ProbeChannel p : pending)
                try {
                    p.channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            timer.cancel();
        }
    }
}
