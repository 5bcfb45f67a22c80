/*
 * Schedules render times for arriving media frames against a ring of recent arrivals.
 * renderSysTimeForTimeUs logs each frame's arrival time in microseconds along with its media time.
 * It then anchors on the logged frame that arrived latest relative to its media time, and delays
 * the new frame by how far its media time runs ahead of the wall time elapsed since that anchor.
 */
package co.normelia.rtp_intercom_android;

import java.util.ArrayList;

public class JitterTracker {
    private class TimestampInfo {
        long sysTimeUs;
        long mediaTimeUs;
    }

    private int timestampIndex = 0;
    private ArrayList<TimestampInfo> timestamps;
    private long addedFrames = 0;
    private final long MIN_WAIT_USEC = 1200000 / 72;

    public JitterTracker(int num) {
        if (num <= 0) {
            num = 1;
        }

        timestamps = new ArrayList<>();
        for (int i = 0; i < num; ++i) {
            timestamps.add(new TimestampInfo());
        }
    }

    private void logFrame(long nowSysTimeUs, long mediaTimeUs) {

        int logIndex = timestampIndex;
        ++timestampIndex;
        timestampIndex %= timestamps.size();

        TimestampInfo info = timestamps.get(logIndex);
        info.sysTimeUs = nowSysTimeUs;
        info.mediaTimeUs = mediaTimeUs;

        // Caps at the ring size, so the scan below reads only filled slots.
        if (addedFrames < timestamps.size()) {
            ++addedFrames;
        }
    }

    public long renderSysTimeForTimeUs(long mediaTimeUs) {
        long nowSysTimeUs = System.nanoTime() / 1000;
        logFrame(nowSysTimeUs, mediaTimeUs);

        long latestJitterUs = Long.MIN_VALUE;
        int latestJitterIdx = 0;
        TimestampInfo info;
        for (int i = 0; i < addedFrames; ++i) {
            info = timestamps.get(i);
            long diff = info.sysTimeUs - info.mediaTimeUs;
            if (diff > latestJitterUs) {
                latestJitterUs = diff;
                latestJitterIdx = i;
            }
        }

        info = timestamps.get(latestJitterIdx);
        long timeFromJitter = nowSysTimeUs - info.sysTimeUs;
        // Example: anchor at sys 1,000,000, media 0; now 1,010,000, media 40,000 gives a 30,000 µs
        // wait.
        long diffUS = (mediaTimeUs - info.mediaTimeUs) - timeFromJitter;

        if (diffUS <= MIN_WAIT_USEC) {
            diffUS = 0;
        }

        return nowSysTimeUs + diffUS;
    }
}
