/*
 * Wraps a java.nio ByteBuffer whose memory is managed through native allocateDirectBuffer and
 * freeDirectBuffer calls. The public constructor allocates size bytes natively; the package
 * constructor adopts a buffer handed in. Owners call deallocate when done; finalize frees and logs
 * any buffer still held.
 */
package co.normelia.rtp_intercom_android;

import android.util.Log;

import java.nio.ByteBuffer;

public class GateByteBuffer {

    private static final String TAG = "GateByteBuffer";

    private ByteBuffer buf;

    public  GateByteBuffer(long size){
        this.buf = allocateDirectBuffer(size);
    }

    GateByteBuffer(ByteBuffer buf){
        this.buf = buf;
    }

    public ByteBuffer getByteBuffer(){
        return this.buf;
    }

    private native ByteBuffer allocateDirectBuffer(long size);
    private native void freeDirectBuffer(ByteBuffer buffer );

    public void deallocate(){
        // The field is cleared before freeing, so a second deallocate sees null and returns at
        // once.
        ByteBuffer b = buf;
        buf = null;
        if(b == null){
            return;
        }
        freeDirectBuffer(b);
    }

    @Override
    protected void finalize() throws Throwable {
        try{
            if(buf != null) {
                Log.e(TAG, "Buffer not released.");
                freeDirectBuffer(buf);
            }
        } finally {
            super.finalize();
        }
    }
}
