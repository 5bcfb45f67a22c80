package co.normelia.rtp_intercom_android;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * An a packet that contains a buffer allocated using in a native heap.
 * 
 * Warning: the finalize() method does not guarantee that native memory is released.
 * A call to release() is necessary.
 * 
 */
public class NativePacket extends Packet {
	
	private static final String TAG = "Native Packet";
	private GateByteBuffer gateBuf;
	
	/**
	 * Creates a packet with a buffer allocated from a native heap.
	 * 
	 * The native buffer must be released explicitly using release().
	 * Failing to do so won't be detected until finalize() is called,
	 * which logs a warning and frees the buffer.
	 */
	public NativePacket(int size) {
		// Passing 0 makes Packet skip its own allocation, so the only buffer is the native one set
		// below.
		super(0, true /* direct buffer */);
		if (size <= 0) {
			return;
		}
		gateBuf = new GateByteBuffer(size);
		ByteBuffer byteBuf = gateBuf.getByteBuffer();
		super.setByteBuffer(byteBuf);
		byteBuf.clear();
		// Zero-fills every byte, then clear() rewinds so position is 0 and limit is size.
		for (int i = 0; i < size; i += 1) {
			byteBuf.put((byte) 0);
		}
		byteBuf.clear();
	}
	
	protected void finalize() {
		if (gateBuf != null) {
			Log.w(TAG, "NativePacket was not released.");
			gateBuf.deallocate();
			gateBuf = null;
		}
	}
	
	/**
	 * Assigning any buffer frees the native one first, so the packet never holds two buffers.
	 */
	public void setByteBuffer(ByteBuffer buf) {
		super.setByteBuffer(buf);
		if (gateBuf != null) {
		    gateBuf.deallocate();
		}
		gateBuf = null;
	}
	
	public void release() {
		// Unlike Packet.release(), this also frees native memory before the buffer reference is
		// dropped.
		reset();
		if (gateBuf != null) {
			gateBuf.deallocate();
			gateBuf = null;
		}
		super.setByteBuffer(null);
    }
}
