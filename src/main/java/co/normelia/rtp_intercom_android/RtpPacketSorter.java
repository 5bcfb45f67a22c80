package co.normelia.rtp_intercom_android;

import java.util.Map;
import java.util.TreeMap;

/**
 * Reorders RTP packets by sequence number and passes them to the listener, waiting at most
 * MAX_DELAY timestamp units for a gap to fill.
 */
public class RtpPacketSorter {

    private TreeMap<Integer, DataPacket> dataPacketTreeMap = new TreeMap<>();
    private long oldestPacket = -1;
    private int currentSequenceNumber = -1;
    private static final int MAX_DELAY = 100;
    private RtpPacketSorterListener listener = null;


    public RtpPacketSorter() {
     this.listener = null;
    }

    public RtpPacketSorter(RtpPacketSorterListener listener) {
        this.listener = listener;
    }

    public void setListener(RtpPacketSorterListener listener){
        this.listener = listener;
    }

    public void pushPacket(DataPacket packet){

        //If new packet is the oldest seen, redefine oldest packet timestamp.
        if (this.oldestPacket == -1 || packet.getTimestamp() < oldestPacket){
            oldestPacket = packet.getTimestamp();
        }

        //If the packet is not the next in sequence, add it to the tree.
        if (packet.getSequenceNumber() != (currentSequenceNumber + 1) && currentSequenceNumber != -1){
           dataPacketTreeMap.put(packet.getSequenceNumber(), packet);

            //If current packet's timestamp exceeds the oldest timestamp by more than MAX_DELAY then flush buffer.
            if (packet.getTimestamp() > (oldestPacket + MAX_DELAY)){
                flushBuffer();
            }

            //If the packet is the next in sequence, then deliver packet and check buffer.
        }else {
            listener.dataPacketReceived(packet);
            currentSequenceNumber = packet.getSequenceNumber();

            oldestPacket = packet.getTimestamp();

            checkbuffer();

        }

    }

    private void checkbuffer(){
        // Delivers buffered packets one by one while the next sequence number is present and still
        // inside the delay window.
        if (dataPacketTreeMap.containsKey(currentSequenceNumber + 1)){
            if (dataPacketTreeMap.get(currentSequenceNumber + 1).getTimestamp() < (oldestPacket + MAX_DELAY)){
                listener.dataPacketReceived(dataPacketTreeMap.get(currentSequenceNumber + 1));
                dataPacketTreeMap.remove(currentSequenceNumber + 1);
                currentSequenceNumber += 1;
                checkbuffer();
            }else{
                flushBuffer();
            }

        }
    }

    /**
     * Delivers everything in ascending sequence order, gaps included, then resets so the next
     * packet starts a new run.
     */
    private void flushBuffer(){
        while(true){
            Map.Entry<Integer, DataPacket> item = dataPacketTreeMap.firstEntry();
            if(item == null)
                break;

            listener.dataPacketReceived(item.getValue());
            dataPacketTreeMap.remove(item.getKey());
        }

        oldestPacket = -1;
        currentSequenceNumber = -1;
    }

}
