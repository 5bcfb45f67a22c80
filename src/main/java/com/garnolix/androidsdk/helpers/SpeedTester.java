/*
 * Runs a network speed test on its own thread: it takes the preset hosts or fetches a JSON host
 * list, pings up to ten hosts over WebSockets, sorts them by ping, then measures download and then
 * upload against the first one. Each phase starts four transfer chains on separate threads and may
 * add more during its first five seconds. A chain starts its next chunk from the finished chunk's
 * callback until the deadline, the overall time limit or a byte cap is reached. Threads share
 * state on the TestServer and in the two callback fields, which finish clears after reporting;
 * SpeedCalculator turns the tasks' byte records into Mbps.
 */
package com.garnolix.androidsdk.helpers;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garnolix.androidsdk.ExceptionHandlingThread;
import com.garnolix.androidsdk.GarnoLixCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks the test server with the lowest latency and measures download and upload speed against it.
 * The result is passed to the result callback, then the finished callback is called.
 */
public class SpeedTester extends ExceptionHandlingThread {
    /**
     * Also acts as a stop flag: finish sets it to null, after which runTest, runUpload and
     * startDownload return without doing anything.
     */
    private GarnoLixCallback<TestServer> resultCallback;
    /**
     * Checked by startUpload and finish, and set to null by finish under the tester's lock, so the
     * two callbacks fire at most once per tester.
     */
    private GarnoLixCallback<Void> finishedCallback;
    /**
     * Either the very list object passed as presetServers or a list built by the fetch listener,
     * which writes this field from Volley's delivery thread.
     */
    private List<TestServer> servers;
    private List<TestServer> presetServers;
    /**
     * Uptime of the first run() call; 0 means not started, which isTimeUp treats as "not timed
     * out". Kept across the retries where run calls itself, so retries count against the same
     * budget.
     */
    private long startTime;
    /**
     * Budget for both phases together: the download phase gets at most half of what remains, the
     * upload phase everything left after that.
     */
    private int timeLimitMillis;
    /**
     * Besides queuing the fetch, this object is the monitor that run waits on and the fetch
     * listeners notify.
     */
    private RequestQueue requestQueue;

    /**
     * presetServers must not be null because run reads its size; an empty list makes run fetch
     * hosts instead. Nothing runs until the thread is started.
     */
    public SpeedTester(Context context, int timeLimitMillis, List<TestServer> presetServers, GarnoLixCallback<TestServer> resultCallback, GarnoLixCallback<Void> finishedCallback)
    {
        requestQueue = Volley.newRequestQueue(context);
        this.resultCallback = resultCallback;
        this.finishedCallback = finishedCallback;
        this.timeLimitMillis = timeLimitMillis;
        this.presetServers = presetServers;
    }

    /**
     * Sorts the given list in place and returns the same list, so a caller's preset list is
     * reordered too.
     */
    private List<TestServer> sortByLatency(List<TestServer> servers) {
        // Ping up to the first 10 servers in parallel
        for (int i = 0; i < Math.min(servers.size(), 10); i++) {
            // connect returns before the handshake finishes; it assigns the socket field first, so
            // isConnected reports true until onClose or onError clears it.
            servers.get(i).connect();
        }

        try {
            long start = SystemClock.uptimeMillis();
            // Polls every 100 ms for at most 5 seconds and stops early once no pinged host still
            // has a socket, which happens after six pongs, a hello matching the check in
            // onMessage, any other message, or an error.
            while (SystemClock.uptimeMillis() - start < 5000) {
                sleep(100);

                boolean anyConnected = false;
                for (int i = 0; i < Math.min(servers.size(), 10); i++) {
                    if (servers.get(i).isConnected()) {
                        anyConnected = true;
                    }
                }

                if (!anyConnected) {
                    break;
                }
            }

        }
        catch (InterruptedException e) {}

        // Closes sockets still open after the wait. Hosts that collected fewer than two pong
        // values report Integer.MAX_VALUE from both ping methods and so sort to the end.
        for (int i = 0; i < Math.min(servers.size(), 10); i++) {
            servers.get(i).disconnect();
        }

        // Orders by minPing, then averagePing, lower first. Example: A with min 20 and average 30
        // against B with min 20 and average 25 gives B first. Hosts past the first ten were never
        // pinged and tie at Integer.MAX_VALUE; Collections.sort is stable, so they keep their list
        // order.
        Collections.sort(servers, new Comparator() {
            public int compareServers(TestServer o1, TestServer o2) {
                long ping1 = o1.minPing();
                long ping2 = o2.minPing();
                if (ping1 < ping2) {
                    return -1;
                } else if (ping2 < ping1) {
                    return 1;
                }

                ping1 = o1.averagePing();
                ping2 = o2.averagePing();

                if (ping1 < ping2) {
                    return -1;
                } else if (ping2 < ping1) {
                    return 1;
                }

                return 0;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareServers((TestServer)o1, (TestServer)o2);
            }
        });

        return servers;
    }

    /**
     * Runs the download phase on the calling thread, blocking for roughly testLength, and ends by
     * calling startDownload once the end time has passed, which switches to the upload phase on
     * this same thread.
     */
    private void runTest(final TestServer server) {
        if (resultCallback == null) {
            return;
        }

        long testLength = 11000; // 11 seconds
        long now = SystemClock.uptimeMillis();
        long timeElapsed = now - startTime;
        long timeRemaining = timeLimitMillis - timeElapsed;
        // Download gets half the remaining budget, capped at 11 s. Example: limit 20000 ms with
        // 4000 ms used leaves 16000, half is 8000, so testLength is 8000; with 30000 ms and 2000
        // used, half is 14000 and the cap gives 11000.
        testLength = Math.min(timeRemaining / 2, testLength);

        server.startTime = now;
        // endTime is the download deadline that startDownload and downloadChunk compare against.
        server.endTime = server.startTime + testLength;

        // Four initial chains, each started with a null previous task so its first chunk is placed
        // at offset 0 on the phase timeline.
        for (int i = 0; i < 4; i++) {
            server.downloadThreadCount++;

            ExceptionHandlingThread thread = new ExceptionHandlingThread() {
                @Override
                public void run() {
                    startDownload(server, null);
                }
            };

            thread.start();
        }

        try {
            Thread.sleep(250);
        }
        catch (InterruptedException e) {}

        // Nineteen steps of 250 ms (0.25 through 4.75, exact in float); with the 250 ms sleep
        // above, ramping covers about the first 5 seconds.
        for (float seconds = .25F; seconds < 5; seconds += 0.25) {
            try {
                Thread.sleep(250);
                rampDownload(server);
            } catch (InterruptedException e) {}
        }


        // Sleeps out the rest of the phase so this thread's startDownload call comes at about
        // endTime; when the end has passed, that call marks the download done and runs the upload
        // phase. For phases of 5 s or less the ramp has already used up the time.
        if (testLength > 5000) {
            try {
                Thread.sleep(testLength - 5000);

                Logger.error("SpeedTester", "Killing download... " + ((long) server.endTime -  SystemClock.uptimeMillis()));
                startDownload(server, null);
            }
            catch (InterruptedException e) {}
        } else {
            startDownload(server, null);
        }
    }

    /**
     * Decides under the tester's lock whether the upload phase is over, then transfers outside the
     * lock so a blocking socket write does not hold up other threads entering synchronized
     * methods.
     */
    private void startUpload(TestServer server, final long chunkSize, UploadTask task) {
        synchronized (this) {
            if (finishedCallback == null) {
                return;
            }

            if (server.uploadDone) {
                return;
            }

            // Ends the phase past the deadline, past the overall limit, or once more than
            // 2,500,000,000 bytes were counted by computeUploadStats. Moving deadline to now makes
            // uploadChunk on other chains see under 1000 ms left and stop. finish is synchronized
            // on the same monitor, so calling it here re-enters the held lock.
            if (SystemClock.uptimeMillis() > server.deadline || isTimeUp() || server.uploadBytes > 2500000000L) {
                server.uploadDone = true;
                server.deadline = SystemClock.uptimeMillis();
                finish(server);
                return;
            }
        }

        uploadChunk(server, chunkSize, task);
    }

    /**
     * Same pattern as startUpload: the end check runs under the tester's lock, while the chunk
     * download or the switch to upload happens outside it.
     */
    private void startDownload(final TestServer server, DownloadTask task) {
        boolean shouldFinish = false;
        synchronized (this) {
            if (resultCallback == null) {
                return;
            }

            if (server.downloadDone) {
                return;
            }

            shouldFinish = SystemClock.uptimeMillis() > server.endTime || isTimeUp() || server.downloadBytes > 2500000000L;
        }

        // Setting endTime to the actual stop time makes later download stats use the real window.
        // runUpload then blocks this thread for the whole upload phase.
        if (shouldFinish) {
            server.downloadDone = true;
            server.endTime = SystemClock.uptimeMillis();

            runUpload(server);
        } else {
            downloadChunk(server, task);
        }
    }

    private boolean isTimeUp() {
        // Before run sets startTime the budget is not running, so this reports false.
        if (startTime == 0) {
            return false;
        }

        return SystemClock.uptimeMillis() - startTime > timeLimitMillis;
    }

    private void fetchServers() {
        // A random UUID in the query makes each request URL unique, so no cached reply is reused.
        String url = "https://beta.speedtest.net/api/js/servers?nocache=" + UUID.randomUUID().toString();

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each array element must be an object with "name" and "host"; a JSONException
                // stops parsing but keeps the hosts read before it.
                LinkedList<TestServer> servers = new LinkedList<>();

                try {
                    JSONArray json = new JSONArray(response);

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject serverJson = json.getJSONObject(i);
                        TestServer newServer = new TestServer();
                        newServer.name = serverJson.getString("name");
                        newServer.host = serverJson.getString("host");
                        servers.add(newServer);
                    }
                } catch (JSONException e) {}

                // The field is written before notify so run sees the new list once it wakes.
                SpeedTester.this.servers = servers;

                // run holds this lock while adding the request and only releases it inside wait,
                // so this notify cannot be lost.
                synchronized (requestQueue) {
                    requestQueue.notify();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves servers unchanged, so run finds it null or empty and
                // retries after a second.
                synchronized (requestQueue) {
                    requestQueue.notify();
                }
            }
        });

        requestQueue.add(request);
    }

    private void downloadChunk(final TestServer server, DownloadTask previous) {
        // Each chunk asks for 250,000,000 bytes; the task ends when its timeout passes, data stops
        // for 10 s, or the server closes the connection.
        String url = "http://" + server.host + "/download?size=250000000";

        final DownloadTask task = new DownloadTask(url);
        // Leaves 500 ms before endTime. Example: 1200 ms left gives a 700 ms timeout and the chunk
        // runs; 900 ms left gives 400, so no task starts and this chain ends.
        task.timeoutMillis = server.endTime - SystemClock.uptimeMillis() - 500;
        if (task.timeoutMillis < 500) {
            return;
        }

        // Chunks in one chain are laid end to end on the phase timeline: the next starts where the
        // previous one's first-to-last-byte span ended.
        task.startTime = previous == null ? 0 : previous.startTime + previous.elapsedTime;
        // Registered before it starts so stats taken while it runs already include its samples.
        server.downloadThreads.add(task);

        task.execute(new GarnoLixCallback<DownloadTask>() {
            @Override
            public void onResponse(final DownloadTask result) {

                if (server.downloadDone) {
                    return;
                }

                // Refreshes downloadBytes, which the byte cap in startDownload reads, before the
                // chain continues with this task as previous.
                server.computeDownloadStats(false);
                startDownload(server, task);
            }
        });
    }

    private void uploadChunk(final TestServer server, final long chunkSize, UploadTask previous) {
        String url = "http://" + server.host + "/upload?nocache=" + UUID.randomUUID().toString();
        // With less than a second to the deadline no task is created and this chain ends.
        if (server.deadline - SystemClock.uptimeMillis() < 1000) {
            return;
        }

        final UploadTask task = new UploadTask(url, chunkSize);
        task.ping = server.averagePing();
        // Places the new chunk right after the previous chunk on the upload timeline, or at 0 for
        // a chain's first chunk.
        task.startTime = previous == null ? 0 : previous.startTime + previous.elapsedTime;

        // Registered before execution; UploadTask.bytesAt reports 0 until the task finishes with a
        // reply.
        server.uploadThreads.add(task);

        task.execute(new GarnoLixCallback<UploadTask>() {
            @Override
            public void onResponse(final UploadTask result) {
                if (server.uploadDone) {
                    return;
                }

                // Refreshes uploadMbps and uploadBytes before they are used for sizing and for the
                // byte cap in startUpload.
                server.computeUploadStats(false);

                server.completedUploads++;
                // Mbps divided by 8 times 1,000,000 gives total bytes per second, then split per
                // thread. Example: 40 Mbps and 4 threads give 5,000,000 B/s, so 1,250,000 bytes
                // per thread.
                double currentSpeed = server.uploadMbps / 8 * 1000 * 1000;
                currentSpeed /= server.uploadThreadCount;
                long chunkSize = Math.round(currentSpeed);

                float remainingUploads = server.completedUploads - 1.0F;
                float maxUploads = server.uploadThreadCount - 1.0F;
                // Scales the first uploads up and later ones down to one second's share. With 4
                // threads: completedUploads 1 gives a factor of 4 (5,000,000 in the example), 3
                // gives 2 (2,500,000), and 4 or more gives 1 (1,250,000).
                float remainingUploadsAdj = server.uploadThreadCount - Math.min(remainingUploads, maxUploads);
                chunkSize *= remainingUploadsAdj;
                // Clamps to 50,000 through 15,000,000 bytes; a negative estimate such as the
                // initial -1 Mbps, or a zero one, ends at the 50,000 floor.
                chunkSize = Math.max(chunkSize, 50 * 1000);
                chunkSize = Math.min(chunkSize, 15 * 1000 * 1000);

                startUpload(server, chunkSize, task);
            }
        });
    }

    /**
     * Runs the upload phase on the thread that ended the download phase, blocking for roughly
     * testLength, and relies on startUpload calling finish once the deadline has passed.
     */
    private void runUpload(TestServer server) {
        if (resultCallback == null) {
            return;
        }

        long testLength = 11000; // 11 seconds
        long now = SystemClock.uptimeMillis();
        long timeElapsed = now - startTime;
        long timeRemaining = timeLimitMillis - timeElapsed;
        // Upload is the last phase, so it may use the whole remaining budget, still capped at 11
        // s.
        testLength = Math.min(timeRemaining, testLength);

        server.uploadStartTime = now;
        server.deadline = server.uploadStartTime + testLength;

        // Four initial chains, each starting with a 100,000-byte chunk; later chunks are sized
        // from measured speed in uploadChunk's callback.
        for (int i = 0; i < 4; i++) {
            server.uploadThreadCount++;

            ExceptionHandlingThread thread = new ExceptionHandlingThread() {
                @Override
                public void run() {
                    startUpload(server, 100 * 1000, null);
                }
            };

            thread.start();
        }

        try {
            Thread.sleep(250);
        }
        catch (InterruptedException e) {}

        // Same 5-second ramp as the download phase, adding upload chains as the measured speed
        // allows.
        for (float seconds = .25F; seconds < 5; seconds += 0.25) {
            try {
                Thread.sleep(250);
                rampUpload(server);
            } catch (InterruptedException e) {}
        }

        // Sleeps until about the deadline so the following startUpload call finds it passed and
        // calls finish.
        if (testLength > 5000) {
            try {
                Thread.sleep(testLength - 5000);
                startUpload(server, 100 * 1000, null);
            }
            catch (InterruptedException e) {}
        } else {
            startUpload(server, 100 * 1000, null);
        }
    }

    /**
     * Adds download chains when measured speed supports them, using the stats recomputed here.
     */
    private void rampDownload(final TestServer server) {
        server.computeDownloadStats(false);

        // Placeholder only: never executed nor added to downloadThreads; its offset makes each new
        // chain's first chunk start at the current point on the timeline.
        final DownloadTask task = new DownloadTask("");

        task.startTime = SystemClock.uptimeMillis() - server.startTime;
        task.elapsedTime = 0;

        // Targets one thread per 6 Mbps, at most 6, minus those already running. Example: 48 Mbps
        // rounds to 8, capped at 6, minus 4 gives 2 new chains; 30 Mbps gives 1; below 27 Mbps the
        // result is 0 or negative and nothing starts.
        long desiredCount = Math.min(6, Math.round(server.downloadMbps / 6)) - server.downloadThreadCount;

        for (int i = 0; i < desiredCount; i++) {
            Logger.error("SpeedTester", "Ramping 1 Download Thread");
            server.downloadThreadCount++;

            ExceptionHandlingThread thread = new ExceptionHandlingThread() {
                @Override
                public void run() {
                    startDownload(server, task);
                }
            };

            thread.start();
        }
    }

    /**
     * Adds upload chains with the same 6 Mbps per thread rule, capped at 6 in total.
     */
    private void rampUpload(final TestServer server) {
        server.computeUploadStats(false);

        long desiredCount = Math.min(6, Math.round(server.uploadMbps / 6)) - server.uploadThreadCount;

        if (desiredCount > 0) {
            // The count is raised before the threads start so chunk sizing in running callbacks
            // already divides by the new total.
            server.uploadThreadCount += desiredCount;
        }

        // Placeholder that is never executed; its offset places each new chain's first chunk at
        // the current point on the upload timeline.
        final UploadTask task = new UploadTask("", 0);
        task.startTime = SystemClock.uptimeMillis() - server.uploadStartTime;
        task.elapsedTime = 0;

        for (int i = 0; i < desiredCount; i++) {
            Logger.error("SpeedTester", "Ramping 1 Upload Thread");

            // Each ramp thread starts one new chain with this placeholder as its previous task.
            ExceptionHandlingThread thread = new ExceptionHandlingThread() {
                @Override
                public void run() {
                    double currentSpeed = server.uploadMbps / 8 * 1000 * 1000;
                    currentSpeed /= Math.min(server.uploadThreadCount, server.completedUploads);
                    long chunkSize = Math.round(currentSpeed);

                    float remainingUploads = server.completedUploads - 1.0F;
                    float maxUploads = server.uploadThreadCount - 1.0F;
                    float remainingUploadsAdj = server.uploadThreadCount - Math.min(remainingUploads, maxUploads);
                    chunkSize *= remainingUploadsAdj;
                    chunkSize = Math.min(chunkSize, 15 * 1000 * 1000);
                    chunkSize = Math.max(chunkSize, 50 * 1000);

                    startUpload(server, 100 * 1000, task);
                }
            };

            thread.start();
        }
    }

    /**
     * Reports once: recomputes final stats, calls the result callback (only when a server was
     * tested) and then the finished callback, and clears both so later calls return at once.
     */
    private synchronized void finish(TestServer server) {
        if (finishedCallback == null) {
            return;
        }

        if (server != null) {
            // With isFinal true, SpeedCalculator takes the duration from the tasks' own end
            // offsets instead of the phase window.
            server.computeDownloadStats(true);
            server.computeUploadStats(true);

            Logger.error("GKGKGK", "SpeedTester Result: " + server.toString());
            resultCallback.onResponse(server);
        }

        finishedCallback.onResponse(null);

        resultCallback = null;
        finishedCallback = null;
    }

    /**
     * Entry point of the tester thread: chooses hosts, sorts them by ping and tests the fastest
     * one; retries by calling itself after a one-second pause while it has no hosts.
     */
    @Override
    public void run() {
        if (startTime == 0) {
            startTime = SystemClock.uptimeMillis();
        }

        if (isTimeUp()) {
            // The budget is already spent, so only the finished callback fires, with no result.
            finish(null);
            return;
        }

        if (presetServers.size() > 0) {
            // The preset list is used directly, so the sort and the remove below change the
            // caller's list.
            servers = presetServers;
        } else {
            try {
                synchronized (requestQueue) {
                    fetchServers();
                    // This waits until the Volley listener calls notify. The listener needs this
                    // lock, so its notify cannot arrive before the wait starts.
                    requestQueue.wait();
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A failed or empty fetch waits a second and starts over; the recursive run checks the
            // time limit first, so retries stop once the budget is spent.
            if (servers == null || servers.size() == 0) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                run();
                return;
            }
        }

        servers = sortByLatency(servers);
        if (servers.size() > 0) {
            // Only the host at the head of the sorted list is tested; the rest are left unused.
            runTest(servers.remove(0));
        } else {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            run();
        }
    }

    /**
     * Per-host state shared by the tester's threads and the WebSocket callbacks: ping samples,
     * phase timing, task lists and computed speeds.
     */
    public static class TestServer {
        public String name;
        public String host;
        WebSocketClient socket;
        /**
         * Values parsed from pong messages; set to null when a hello passes the check in
         * onMessage, after which both ping methods return Integer.MAX_VALUE.
         */
        List<Long> pings = new ArrayList<>();
        /**
         * Uptime in ms when the download phase started; download task offsets are measured from
         * here.
         */
        long startTime;
        long uploadStartTime;
        /**
         * Download deadline, reset to the actual stop time when the phase ends.
         */
        long endTime;
        /**
         * Upload deadline; startUpload moves it to now when the phase ends.
         */
        long deadline;
        boolean downloadDone;
        boolean uploadDone;
        long downloadBytes;
        long uploadBytes;
        /**
         * Vectors, because chains add tasks from several threads while SpeedCalculator iterates
         * them.
         */
        List<TransferTask> downloadThreads = new Vector<>();
        List<TransferTask> uploadThreads = new Vector<>();
        /**
         * Number of chains started in each phase; the upload count also divides the speed when
         * sizing chunks.
         */
        int downloadThreadCount = 0;
        int uploadThreadCount = 0;
        int completedUploads = 0;

        /**
         * -1 until the first stats computation for that direction.
         */
        public double downloadMbps = -1;
        public double uploadMbps = -1;

        /**
         * Per-segment blended averages from SpeedCalculator; the raw lists below hold the
         * per-segment rates.
         */
        List<Double> downloadSegments = new ArrayList<>();
        List<Double> uploadSegments = new ArrayList<>();

        List<Double> downloadRawSegments = new ArrayList<>();
        List<Double> uploadRawSegments = new ArrayList<>();

        public TestServer() {}

        /**
         * Builds the report: average ping (Integer.MAX_VALUE when fewer than two pongs arrived),
         * both speeds, the host and the four segment lists as arrays.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject result = new JSONObject();

            result.put("ping", averagePing());
            result.put("down", downloadMbps);
            result.put("up", uploadMbps);
            result.put("server", host);

            JSONArray ds = new JSONArray();
            JSONArray us = new JSONArray();
            JSONArray dd = new JSONArray();
            JSONArray ud = new JSONArray();

            for (Double d : downloadSegments) {
                ds.put(d);
            }

            for (Double d : uploadSegments) {
                us.put(d);
            }

            for (Double d : downloadRawSegments) {
                dd.put(d);
            }

            for (Double d : uploadRawSegments) {
                ud.put(d);
            }

            result.put("downloadSegments", ds);
            result.put("uploadSegments", us);
            result.put("downloadRawSegments", dd);
            result.put("uploadRawSegments", ud);

            return result;
        }

        void computeDownloadStats(boolean isFinal) {
            // Recomputes from all download tasks; each call replaces the segment lists with new
            // ones and updates downloadBytes for the byte cap.
            SpeedCalculator results = SpeedCalculator.calculate(downloadThreads, endTime - startTime, isFinal);

            downloadMbps = results.finalSpeed;
            downloadSegments = results.averages;
            downloadRawSegments = results.speeds;
            downloadBytes = results.totalBytes;
        }

        void connect() {
            // Opens a WebSocket to the host's /ws path; results arrive asynchronously on the
            // library's threads.
            String url = "ws://" + host + "/ws";
            socket = new WebSocketClient(URI.create(url)) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    // Opens the exchange; replies are handled in the binary onMessage below.
                    send("HI");
                    send("PING ");
                }

                @Override
                public void onMessage(String s) {}

                @Override
                public void onMessage(ByteBuffer bytes) {
                    // Locks the TestServer, the same monitor as averagePing and minPing, so the
                    // list is not read while it changes.
                    synchronized (TestServer.this) {
                        String message = new String(bytes.array(), Charset.forName("UTF-8"));
                        // A pong's second space-separated token is parsed as a number and echoed
                        // in the next ping until six values are collected; the sixth falls through
                        // to close the socket.
                        if (message.contains("PONG") && pings != null) {
                            String[] components = message.split(" ");
                            long ping = Long.parseLong(components[1].trim());
                            pings.add(ping);
                            if (pings.size() < 6) {
                                send("PING " + components[1]);
                                return;
                            }
                        }
                        else if (message.contains("HELLO")) {
                            // A hello without " 2.4 " leaves the socket open; one containing it
                            // drops the ping list and closes.
                            if (!message.contains(" 2.4 ")) {
                                return;
                            }
                            pings.clear();
                            pings = null;
                        }

                        // Reached after the sixth pong, after a matching hello, or for any other
                        // message.
                        close();
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Clearing the field is how sortByLatency learns this host is finished.
                    TestServer.this.socket = null;
                }

                @Override
                public void onError(Exception e) {
                    close();
                    TestServer.this.socket = null;
                }
            };

            socket.connect();
        }

        void computeUploadStats(boolean isFinal) {
            SpeedCalculator results = SpeedCalculator.calculate(uploadThreads, endTime - startTime, isFinal);

            uploadMbps = results.finalSpeed;
            uploadSegments = results.averages;
            uploadRawSegments = results.speeds;
            uploadBytes = results.totalBytes;
        }

        void disconnect() {
            // Reads the field once, since the socket callbacks can set it to null at any time.
            WebSocketClient current = socket;
            if (current != null) {
                current.close();
            }
        }

        boolean isConnected() {
            return socket != null;
        }

        /**
         * Averages the gaps between consecutive values, truncated by integer division. Example:
         * [100, 130, 150] gives gaps 30 and 20, so (30 + 20) / 2 = 25.
         */
        synchronized long averagePing() {
            if (pings != null && pings.size() > 1) {
                long deltas = 0;
                for (int i = 1; i < pings.size(); i++) {
                    deltas += pings.get(i) - pings.get(i - 1);
                }

                return deltas / (pings.size() - 1);
            }

            return Integer.MAX_VALUE;
        }

        /**
         * Smallest gap between consecutive values; [100, 130, 150] gives 20. Fewer than two values
         * gives Integer.MAX_VALUE.
         */
        synchronized long minPing() {
            if (pings != null && pings.size() > 1) {
                long result = Integer.MAX_VALUE;
                for (int i = 1; i < pings.size(); i++) {
                    long delta = pings.get(i) - pings.get(i - 1);
                    result = Math.min(result, delta);
                }

                return result;
            }

            return Integer.MAX_VALUE;
        }

        @Override
        public String toString() {
            return host + ", " + averagePing() + "ms, "+ downloadMbps + "mbps down / " + uploadMbps + "mbps up";
        }
    }

    /**
     * A single download or upload over a TCP socket, which records how many bytes it transferred.
     */
    abstract static class TransferTask extends Thread {
        /**
         * Offset in ms on the phase timeline where this transfer begins, used by bytesAt and by
         * SpeedCalculator.
         */
        long startTime;
        /**
         * Length of the transfer in ms; stays 0 until the task finishes, or if no byte or reply
         * arrived.
         */
        long elapsedTime;

        /**
         * Given a timestamp, reports how many bytes had been transferred up to that point
         */
        abstract long bytesAt(long time);
    }

    /**
     * Makes a blocking HTTP GET request via socket to fetch data from a test server. Stops reading once
     * the timeout passes or no data has arrived for 10 seconds.
     */
    static class DownloadTask extends TransferTask {
        private String url;
        /**
         * Uptime of the first received byte; 0 means nothing has arrived yet.
         */
        private long firstByteTime;
        private long lastByteTime;
        /**
         * Raw byte count read from the socket, response headers included.
         */
        private long bytesRead;

        /**
         * Overwritten by downloadChunk with the time left before the phase's end time.
         */
        long timeoutMillis = 10000;

        private GarnoLixCallback<DownloadTask> callback;
        /**
         * Timeline points (offset, bytes so far) appended by the sampler about every 33 ms.
         */
        private List<Pair<Long, Long>> samples = new ArrayList();

        /**
         * Started on the first byte and stopped by interrupt, which makes sleep throw and ends the
         * loop.
         */
        private final ExceptionHandlingThread sampler = new ExceptionHandlingThread() {
            @Override
            public void run() {
                super.run();

                for ( ; ; ) {
                    try {
                        sleep(33);
                    } catch (InterruptedException e) {
                        break;
                    }

                    long time = SystemClock.uptimeMillis();
                    long progress = bytesRead;
                    // The sample time counts from the first byte, shifted by startTime, so it
                    // lines up with the phase timeline.
                    samples.add(new Pair(startTime + (time - firstByteTime), progress));
                }
            }
        };

        DownloadTask(String url) {
            this.url = url;
        }

        @Override
        long bytesAt(long time) {
            // Returns the full count once time reaches the end of a finished transfer; otherwise
            // walks the samples, interpolating between the points around time.
            if (time < startTime) {
                return 0;
            }

            if (elapsedTime != 0 && time >= startTime + elapsedTime) {
                return bytesRead;
            }

            long lastTime = startTime;
            long lastValue = 0;
            // The sampler keeps appending, so only the samples present now are read
            int count = samples.size();
            for (int i = 0; i < count; i++) {
                Pair<Long, Long> item = samples.get(i);
                long sampleTime = item.first;
                long sampleValue = item.second;

                if (sampleTime == time) {
                    return sampleValue;
                }

                // Linear interpolation from the previous point, which begins at (startTime, 0).
                // Example: startTime 1000, samples (1033, 40000) and (1066, 90000), time 1050:
                // diff = 17/33 ≈ 0.515, giving 40000 + 0.515 × 50000 ≈ 65757.
                if (sampleTime > time) {
                    // Interpolate
                    double diff = (double) (time - lastTime) / (sampleTime - lastTime);
                    return (long)(lastValue + diff * (sampleValue - lastValue));
                } else {
                    lastTime = sampleTime;
                    lastValue = sampleValue;
                }
            }

            // Time after the last sample so far: reports the latest sampled count.
            return lastValue;
        }

        public void execute(GarnoLixCallback<DownloadTask> callback) {
            // The callback must be set before start, since run calls it when the transfer ends.
            this.callback = callback;
            start();
        }

        @Override
        public void run() {
            // Local uptime at task start for the timeout checks; it shadows the timeline offset
            // field.
            long startTime = SystemClock.uptimeMillis();

            URL url;
            Socket socket = null;
            try {
                url = new URL(this.url);
            } catch (MalformedURLException e) {
                // A malformed URL still calls the callback, with null, so the chain's callback
                // runs.
                callback.onResponse(null);
                return;
            }

            try {
                int port = url.getPort();
                if (port == -1) {
                    // URLs without an explicit port use 80, the HTTP default.
                    port = 80;
                }

                InetAddress address = Inet4Address.getByName(url.getHost());
                socket = new Socket(address, port);
                while (SystemClock.uptimeMillis() - startTime < 10000 && !socket.isConnected()) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Hand-built HTTP/1.1 request; Connection: close makes the server close after the
                // body, so read returns -1 at the end.
                StringBuilder request = new StringBuilder();

                request.append("GET ").append(url.getFile()).append(" HTTP/1.1\r\n");
                request.append("Host: ").append(url.getHost());
                if (port != 80) {
                    request.append(':').append(port);
                }
                request.append("\r\n");
                request.append("Connection: close\r\n");
                request.append("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.104 Safari/537.36\r\n");
                request.append("Accept: */*\r\n\r\n");

                socket.getOutputStream().write(request.toString().getBytes());

                long lastRead = SystemClock.uptimeMillis();
                byte[] buffer = new byte[8192];
                InputStream is = socket.getInputStream();

                // Checks between reads: stop on the timeout since task start or after 10 s without
                // data. read blocks, so each check happens only after a read returns.
                while (socket.isConnected() && (SystemClock.uptimeMillis() - startTime < timeoutMillis) && (SystemClock.uptimeMillis() - lastRead < 10000)) {
                    int n = is.read(buffer);
                    if (n == -1) {
                        break;
                    }

                    if (n > 0) {
                        // The first byte starts the sampler, so sample times are measured from
                        // data arrival, not from connecting.
                        if (firstByteTime == 0) {
                            firstByteTime = SystemClock.uptimeMillis();
                            sampler.start();
                        }

                        bytesRead += n;
                        lastRead = SystemClock.uptimeMillis();
                    }
                }

                lastByteTime = SystemClock.uptimeMillis();

                if (firstByteTime != 0) {
                    // elapsedTime is the span from first to last byte; it stays 0 when nothing
                    // arrived.
                    elapsedTime = lastByteTime - firstByteTime;
                }

                try {
                    sampler.interrupt();
                }
                catch (Exception e) {}
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if (socket != null && !socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // A second interrupt covers the path where an IOException skipped the one inside
                // the try block.
                sampler.interrupt();
            }
            catch (Exception e) {}

            // Bytes per ms times 8 divided by 1000 is Mbps; example: 1,250,000 bytes in 1000 ms
            // gives 10 Mbps.
            double average = ((double)bytesRead) / ((double)elapsedTime) * 8 / 1000 ;
            Logger.error("SpeedTester", "Download task done: Timeout: " + timeoutMillis + ",  Start " + this.startTime + ", End: " + (this.startTime + elapsedTime) + ", Elapsed: " + this.elapsedTime + ", Bytes: " + bytesRead + " Average: " + average + "mbps");

            // Called on success and on I/O failure alike, so the chain always gets control back
            // after a connection was attempted.
            this.callback.onResponse(this);
        }
    }

    /**
     * Makes a blocking HTTP POST request via socket to upload data to a test server.
     */
    public static class UploadTask extends TransferTask {
        private String url;
        /**
         * Request body length in bytes, also the value bytesAt reports once the time reaches the
         * end of the transfer.
         */
        private long size;
        /**
         * Uptime before the DNS lookup, so elapsedTime covers lookup, connect, send and the first
         * reply bytes.
         */
        private long requestStartTime;
        private long endTime;
        private GarnoLixCallback<UploadTask> callback;
        long ping;

        public UploadTask(String url, long size) {
            this.url = url;
            this.size = size;
        }

        @Override
        long bytesAt(long time) {
            // Assumes bytes went out evenly over elapsedTime. Example: size 1,000,000, startTime
            // 2000, elapsedTime 500, time 2250 gives 500,000. An unfinished or failed upload
            // reports 0.
            if (elapsedTime == 0) {
                return 0;
            }

            if (time < startTime) {
                return 0;
            }

            if (time >= startTime + elapsedTime) {
                return size;
            }

            return (long)(size * (((double)(time - startTime)) / (double)(elapsedTime)));
        }

        public void execute(GarnoLixCallback<UploadTask> callback) {
            this.callback = callback;
            start();
        }

        @Override
        public void run() {
            URL url;
            Socket socket = null;

            int rcode = 0;
            try {
                try {
                    url = new URL(this.url);
                    int port = url.getPort();
                    if (port == -1) {
                        port = 80;
                    }

                    requestStartTime = SystemClock.uptimeMillis();
                    InetAddress address = Inet4Address.getByName(url.getHost());
                    long startTime = SystemClock.uptimeMillis();
                    socket = new Socket(address, port);
                    while (SystemClock.uptimeMillis() - startTime < 10000 && !socket.isConnected()) {
                        try {
                            sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    StringBuilder request = new StringBuilder();
                    request.append("POST ").append(url.getFile()).append(" HTTP/1.1\r\n");
                    request.append("Host: ").append(url.getHost());
                    if (port != 80) {
                        request.append(':').append(port);
                    }
                    request.append("\r\n");
                    request.append("Connection: close\r\n");
                    request.append("User-Agent: Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.104 Safari/537.36\r\n");
                    // Content-Length tells the server how many body bytes to expect.
                    request.append("Content-Length: ").append(size).append("\r\n\r\n");

                    OutputStream os = socket.getOutputStream();
                    os.write(request.toString().getBytes());

                    long remaining = size;
                    // A new Java array is zero-filled, so the body is zero bytes.
                    byte[] buffer = new byte[8192];

                    InputStream is = socket.getInputStream();
                    // Sends in pieces of up to 8192 bytes, stopping early once the server has
                    // reply bytes waiting.
                    while (remaining > 0 && socket.isConnected() && is.available() == 0) {
                        int section = (int)(Math.min(remaining, buffer.length));
                        os.write(buffer, 0, section);
                        remaining -= section;
                    }

                    os.flush();

                    buffer = new byte[8192];
                    // rcode holds how many reply bytes were read, not a status code; -1 or 0 means
                    // no reply.
                    rcode = is.read(buffer);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            finally {
                if (socket != null && !socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            endTime = SystemClock.uptimeMillis();
            // Only an upload that got a reply gets a duration, so failed ones count as zero bytes
            // in the stats.
            if (rcode > 0) {
                elapsedTime = (endTime - requestStartTime);
            }

            double average = ((double)size) / ((double)elapsedTime) * 8 / 1000;
            Logger.error("SpeedTester", "Upload task done: Start " + this.startTime + ", End: " + (this.startTime + elapsedTime) + ", Elapsed: " + elapsedTime + ", Bytes: " + this.size + " Average: " + average + "mbps");

            this.callback.onResponse(this);
        }
    }

    /**
     * Turns tasks' bytes-over-time records into per-segment Mbps rates, running blended averages
     * and one final figure.
     */
    static class SpeedCalculator {
        List<Double> speeds = new ArrayList<>();
        List<Double> averages = new ArrayList<>();
        /**
         * Rates in descending order, re-sorted after each segment, read by getStableSpeed.
         */
        List<Double> sortedSpeeds = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        double finalSpeed;
        long totalBytes = 0;

        static SpeedCalculator calculate(List<TransferTask> threads, long duration, boolean isFinal) {
            SpeedCalculator result = new SpeedCalculator();

            int threadCount = threads.size();

            // For the final figure the duration becomes the latest task end on the timeline, at
            // least 1 ms.
            if (isFinal) {
                duration = 1;
                for (int i = 0; i < threadCount; i++) {
                    duration = Math.max(duration, threads.get(i).startTime + threads.get(i).elapsedTime);
                }
            }

            // Splits the duration into 22 segments; with under 22 ms the segment is 0 and an empty
            // result with finalSpeed 0 is returned.
            long testSegments = 22;
            long segment = duration / testSegments;
            if (segment == 0) {
                return result;
            }

            long last = 0;
            double lowest = 10000000;
            int consecutiveZeros = 0;
            double lastNonZero = 0;
            double sum = 0;

            long t = 0;
            // t is advanced before use, so the last sample falls past duration. Example: duration
            // 11000 gives segment 500 and 23 samples at 500 through 11500.
            while (t <= duration) {
                t += segment;
                double delta = t / (double) duration;

                long totalBytes = 0;
                for (int tt = 0; tt < threadCount; tt++) {
                    totalBytes += threads.get(tt).bytesAt(t);
                }

                // Bytes added in this segment, per ms, times 8 divided by 1000, is Mbps. Example:
                // 625,000 bytes over a 500 ms segment gives 10 Mbps.
                double rate = totalBytes - last;
                rate = rate / segment * 8 / 1000;
                sum += rate;

                result.totalBytes = totalBytes;
                result.times.add(t);
                result.speeds.add(rate);
                result.sortedSpeeds.add(rate);
                Collections.sort(result.sortedSpeeds);
                Collections.reverse(result.sortedSpeeds);

                // Running mean of all rates so far, including zero-rate segments.
                double average = sum / result.speeds.size();

                double stableSpeed = result.getStableSpeed();
                double blended = average;
                // Moves the average toward the stable speed in proportion to progress. Example:
                // average 40, stable 50, delta 0.5 gives 45. NaN or -1 from getStableSpeed fails
                // the test and keeps the average.
                if (stableSpeed != -1 && stableSpeed > average) {
                    blended = average * (1.0 - delta) + stableSpeed * (delta);
                }

                result.averages.add(blended);

                if (isFinal) {
                    Logger.error("GKGKGK", "Segment: " + t + ", Bytes: " + totalBytes + ", Speed: " + rate + ", Average: " + average + ", MST: " + stableSpeed + ", Final:" + blended);
                }

                // Counts trailing zero-rate segments; any non-zero rate resets the count.
                if (rate == 0) {
                    consecutiveZeros++;
                } else {
                    // lowest starts at 10,000,000 so the first non-zero rate becomes it;
                    // lastNonZero equals lowest only when the latest non-zero rate set a new
                    // minimum.
                    if (rate < lowest) {
                        lowest = rate;
                        lastNonZero = lowest;
                    } else {
                        lastNonZero = rate;
                    }

                    consecutiveZeros = 0;
                }
                last = totalBytes;
            }

            // Drops trailing idle segments from the tail of all four lists, so the average below
            // divides by fewer entries.
            for (int i = 0; i < consecutiveZeros; i++) {
                result.speeds.remove(result.speeds.size() - 1);
                result.times.remove(result.times.size() - 1);
                result.averages.remove(result.averages.size() - 1);
                result.sortedSpeeds.remove(result.sortedSpeeds.size() - 1);
            }

            if (lastNonZero == lowest && result.speeds.size() > 10) {
                result.speeds.remove(result.speeds.size() - 1);
                result.sortedSpeeds.remove(result.sortedSpeeds.size() - 1);
            }

            // The sum keeps the dropped zeros, which add nothing. Example: rates 10, 10, 0 sum to
            // 20; after trimming two remain, so the average is 10 instead of 6.67.
            double average = sum / (double)result.speeds.size();
            double stableSpeed = result.getStableSpeed();

            double progress = 0;
            // Progress is the last kept sample's share of the duration; the final figure uses 1,
            // which gives the stable speed when it beats the average.
            if (result.times.size() > 0) {
                progress = result.times.get(result.times.size() - 1) / (double)duration;
            }

            if (isFinal) {
                progress = 1;
            }

            if (stableSpeed != -1 && stableSpeed > average) {
                result.finalSpeed = average * (1.0 - progress) + stableSpeed * (progress);
            } else {
                result.finalSpeed = average;
            }

            return result;
        }

        /**
         * Averages the speeds sorted from fastest, skipping the two fastest and stopping at three
         * quarters of the list. Returns -1 when there are fewer than 4 speeds.
         */
        double getStableSpeed() {
            // Example: 10 speeds give count 8 and cutoff 6, so indices 2 to 5 (four values) are
            // averaged. With exactly 4 speeds the loop runs zero times and 0/0 returns NaN, which
            // callers' "greater than average" tests treat as false.
            if (sortedSpeeds.size() < 4) {
                return -1;
            }

            int count = sortedSpeeds.size() - 2;
            double cutoffIndex = Math.ceil(count * .75);

            double sum = 0;
            double segments = 0;
            for (int i = 2; i < cutoffIndex; i++) {
                sum += sortedSpeeds.get(i);
                segments++;
            }

            return sum / segments;
        }
    }
}
