package co.normelia.rtp_intercom_android;

import java.nio.ByteBuffer;

/**
 * A packet contains information about an access unit, which is a set of bytes (a byte buffer)
 * that encodes information for some interval of time.
 * 
 * A packet also encloses information about the extent of the access unit, such as information
 * about the interval of time it encodes.
 * 
 * A packet doesn't perform any memory management.
 * 
 */
public class Packet {
	
	/**
	 * Long.MIN_VALUE marks pts, dts and duration as unset, so a real timestamp must never equal
	 * it.
	 */
	public static final long kTimestampNotSet = Long.MIN_VALUE;
	
	private ByteBuffer byteBuffer;
	private int usedBytes = 0;
	private long pts = kTimestampNotSet;
	private long dts = kTimestampNotSet;
	private long duration = kTimestampNotSet;
	private int streamIndex = -1;
	private boolean keyFrame;
	private boolean dataErrors;
	
	/**
	 * Creates a Packet with an internal buffer of the given size.
	 * To use an externally allocated buffer instead, set size to 0 and use
	 * setByteBuffer() to assign a buffer to the packet.
	 */
	public Packet(int size, boolean direct) {
		// Only exactly 0 skips allocation; a negative size reaches ByteBuffer.allocate and throws
		// IllegalArgumentException.
		if (size == 0) {
			return;
		}
		if (direct) {
  		    byteBuffer = ByteBuffer.allocateDirect(size);
		}
		else {
		    byteBuffer = ByteBuffer.allocate(size);	
		}
	}
	
	public void setByteBuffer(ByteBuffer byteBuffer) {
		this.byteBuffer = byteBuffer;
	}
	
	public void setIsKeyFrame(boolean isKeyFrame) {
		this.keyFrame = isKeyFrame;
	}
	
	public boolean isKeyFrame() {
		return keyFrame;
	}
	
	public void setHasErrors(boolean hasErrors) {
		this.dataErrors = hasErrors;
	}
	
	public boolean hasErrors() {
		return dataErrors;
	}
	
	public ByteBuffer byteBuffer() {
		return byteBuffer;
	}
	
	public void setUsedBytes(int usedBytes) {
		this.usedBytes = usedBytes;
	}
	
	public int getUsedBytes() {
		return usedBytes;
	}
	
	public void setPTS(long pts) {
		this.pts = pts;
	}
	
	public long getPTS() {
		return this.pts;
	}
	
	public void setDTS(long dts) {
		this.dts = dts;
	}
	
	public long getDTS() {
		return this.dts;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public long getDuration() {
		return this.duration;
	}
	
	public void setStreamIndex(int streamIndex) {
		this.streamIndex = streamIndex;
	}
	
	public int getStreamIndex() {
		return this.streamIndex;
	}
	
	/**
	 * Clears only the metadata; the buffer and its contents stay attached so the packet can be
	 * reused.
	 */
	public void reset() {
		this.usedBytes = 0;
		this.pts = kTimestampNotSet;
		this.dts = kTimestampNotSet;
		this.duration = kTimestampNotSet;
		this.streamIndex = -1;
		this.keyFrame = false;
		this.dataErrors = false;
	}
	
	/**
	 * Only drops the reference; the buffer is left to the garbage collector, since this class
	 * never frees memory itself.
	 */
	public void release() {
		reset();
		this.byteBuffer = null;
	}

}
