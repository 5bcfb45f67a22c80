/*
 * Measures decode latency in nanoseconds for frames identified by media time. queuedForDecoding
 * stamps a slot in a 60-entry ring when a frame is submitted. frameDecoded finds the slot with the
 * same media time, stamps it, and appends the difference to a 15,000-entry history. average reads
 * that history, while min and max scan only the 60 slots, so they cover recent frames only.
 */
package co.normelia.rtp_intercom_android;

import java.util.ArrayList;

public class LatencyTracker {
    private class LatencyItem {
        public long mediaTimeUs;
        public long systemQueuedTimeNs;
        public long systemDecodedTimeNs;
    }

    private final int MAX_FRAMES = 60;
    private final ArrayList<LatencyItem> latencyItems;
    private int itemIndex;
    private final long[] latencies;
    private int latencyIndex;

    public LatencyTracker() {
        latencyItems = new ArrayList<>(MAX_FRAMES);
        // Every entry starts as the Long.MIN_VALUE sentinel, and entries are written from index 0
        // upward, so average stopping at the first sentinel skips only the unwritten tail.
        latencies = new long[MAX_FRAMES * 250];
        for (int i = 0; i < latencies.length; ++i) {
            latencies[i] = Long.MIN_VALUE;
        }
    }

    public void queuedForDecoding(long mediaTimeUs) {
        long nanoTime = System.nanoTime();
        LatencyItem item;
        if (latencyItems.size() < MAX_FRAMES) {
            item = new LatencyItem();
            latencyItems.add(item);
            // While the list grows, the index tracks its size; at 60 it wraps to 0, so the 61st
            // call reuses slot 0, the oldest.
            ++itemIndex;
        } else {
            item = latencyItems.get(itemIndex);
            ++itemIndex;
        }
        itemIndex %= MAX_FRAMES;
        item.systemQueuedTimeNs = nanoTime;
        item.mediaTimeUs = mediaTimeUs;
        // Resetting the decode stamp keeps a reused slot out of min and max until its new frame
        // decodes.
        item.systemDecodedTimeNs = Long.MIN_VALUE;
    }

    public long frameDecoded(long mediaTimeUs) {
        long nanoTime = System.nanoTime();

        LatencyItem item = null;
        int latencyItemsSize = latencyItems.size();
        for (int i = 0; i < latencyItemsSize; ++i) {
            LatencyItem itemCandidate = latencyItems.get(i);
            // The first match in list order wins, so with duplicate media times the lowest slot is
            // updated, not necessarily the newest.
            if (itemCandidate.mediaTimeUs == mediaTimeUs) {
                item = itemCandidate;
                break;
            }
        }

        if (item == null) {
            // Frames whose slot was already overwritten, or that were never queued, are not
            // recorded.
            return Long.MIN_VALUE;
        }

        item.systemDecodedTimeNs = nanoTime;
        long latency = item.systemDecodedTimeNs - item.systemQueuedTimeNs;
        latencies[latencyIndex] = latency;
        ++latencyIndex;
        latencyIndex %= latencies.length;
        return latency;
    }

    public long average() {
        long sum = 0;

        int latenciesLength = latencies.length;
        int numUsed;
        for (numUsed = 0; numUsed < latenciesLength; ++numUsed) {
            long next = latencies[numUsed];
            if (next == Long.MIN_VALUE) {
                break;
            }
            sum += next;
        }

        // Before any decode completes, numUsed is 0 and MIN_VALUE is returned.
        if (numUsed == 0) {
            return Long.MIN_VALUE;
        }
        return sum / numUsed;
    }

    public long min() {
        long minValue = Long.MAX_VALUE;
        int latencyItemsSize = latencyItems.size();
        for (int i = 0; i < latencyItemsSize; ++i) {
            LatencyItem itemCandidate = latencyItems.get(i);
            if (itemCandidate.systemDecodedTimeNs == Long.MIN_VALUE) {
                continue;
            }
            long latency = itemCandidate.systemDecodedTimeNs - itemCandidate.systemQueuedTimeNs;
            if (latency < minValue) {
                minValue = latency;
            }
        }

        // Stays Long.MAX_VALUE when no slot has decoded yet; max likewise returns Long.MIN_VALUE.
        return minValue;
    }

    public long max() {
        long maxValue = Long.MIN_VALUE;
        int latencyItemsSize = latencyItems.size();
        for (int i = 0; i < latencyItemsSize; ++i) {
            LatencyItem itemCandidate = latencyItems.get(i);
            if (itemCandidate.systemDecodedTimeNs == Long.MIN_VALUE) {
                continue;
            }
            long latency = itemCandidate.systemDecodedTimeNs - itemCandidate.systemQueuedTimeNs;
            if (latency > maxValue) {
                maxValue = latency;
            }
        }

        return maxValue;
    }
}
