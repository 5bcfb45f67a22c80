/*
 * Pools NPacket wrappers that carry a packet's timing, flags and used length in a small direct
 * buffer in native byte order. getPacket reuses a released wrapper from the stack or allocates a
 * new one, then binds it to a Packet. refreshValues copies the buffer's fields onto that Packet,
 * and release clears the wrapper and returns it to the pool.
 */
package co.normelia.rtp_intercom_android;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.util.Stack;

/*
State:
Allocate one on demand, pool used ones once released.

Usage Notes:
Caller must release() when they are done.

Handle Convention Note:
Not thread safe. Call the methods of this class from a single thread, or synchronize
externally (for example around release()).
 */
public class NPacketPool {

    private static final String TAG = "NPacketPool";

    private final Stack<NPacket> packets = new Stack<>();

    public NPacket getPacket(Packet pkt) {
        NPacket next;
        if (packets.isEmpty()) {
            next = new NPacket();
        } else {
            next = packets.pop();
        }
        next.origPkt = pkt;
        return next;
    }

    /**
     * Five 8-byte longs: PTS, DTS, duration, flags, then used bytes, read in that order by
     * refreshValues.
     */
    private static final int kNpktLen = 8 * 5;
    private static final long kPacketFlag_KeyFrame = 1 << 0;
    private static final long kPacketFlag_HasErrors = 1 << 1;

    public class NPacket {

        private Packet origPkt;
        private ByteBuffer npkt;

        NPacket() {
            npkt = ByteBuffer.allocateDirect(kNpktLen);
            npkt.order(ByteOrder.nativeOrder());
        }

        /**
         * Must run while the wrapper is bound, between getPacket and release, because release
         * nulls origPkt.
         */
        public void refreshValues() {

            LongBuffer buffer = npkt.asLongBuffer();

            origPkt.setPTS(buffer.get(0));
            origPkt.setDTS(buffer.get(1));
            origPkt.setDuration(buffer.get(2));

            long flags = buffer.get(3);
            boolean keyFrame = (flags & kPacketFlag_KeyFrame) != 0;
            boolean hasErrors = (flags & kPacketFlag_HasErrors) != 0;
            origPkt.setIsKeyFrame(keyFrame);
            origPkt.setHasErrors(hasErrors);

            // The used count also sets the limit of the packet's byte buffer below, so its
            // readable range is 0 to usedBytes.
            int usedBytes = (int)buffer.get(4);
            origPkt.setUsedBytes(usedBytes);

            ((Buffer) origPkt.byteBuffer()).position(0);
            ((Buffer) origPkt.byteBuffer()).limit(origPkt.getUsedBytes());
        }

        public void release() {
            origPkt = null;
            ((Buffer) npkt).clear();
            // Zeroing all 40 bytes means a reused wrapper reports zero fields until it is written
            // again.
            for (int i = 0; i < kNpktLen; ++i) {
                npkt.put((byte)0);
            }
            ((Buffer) npkt).clear();
            packets.push(this);
        }

        public ByteBuffer getNPkt() {
            return npkt;
        }

        public Packet getOrigPacket() {
            return origPkt;
        }
    }
}
