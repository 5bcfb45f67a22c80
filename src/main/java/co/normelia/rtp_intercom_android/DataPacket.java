package co.normelia.rtp_intercom_android;

/**
 * One received RTP payload with the header fields RtpPacketSorter orders by: the 16-bit sequence
 * number and the RTP timestamp.
 */
public class DataPacket {

    private final int sequenceNumber;
    private final long timestamp;
    private final byte[] payload;

    public DataPacket(int sequenceNumber, long timestamp, byte[] payload) {
        this.sequenceNumber = sequenceNumber;
        this.timestamp = timestamp;
        this.payload = payload;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getPayload() {
        return payload;
    }
}
