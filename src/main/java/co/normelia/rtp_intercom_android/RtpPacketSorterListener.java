/*
 * Receives each DataPacket as an RtpPacketSorter delivers it, in order or flushed.
 */
package co.normelia.rtp_intercom_android;

public interface RtpPacketSorterListener {

    void dataPacketReceived(DataPacket packet);
}
