/*
 * Turns GateByteBuffer chunks, pushed in by a producer through appendBuffer, into a blocking
 * InputStream for a consumer thread. Chunks wait in an unbounded queue; read takes them in order,
 * frees each chunk once it is drained, and skips empty ones. The producer ends the stream with
 * signalEndOfStream or queueError, which between them queue the END_OF_STREAM marker at most once;
 * a reader reaching the marker gets -1, or an IOException wrapping the queued error.
 */
package co.normelia.rtp_intercom_android;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class GateByteBufferInputStream extends InputStream {

    /**
     * The queue takes no null, so this empty chunk stands for the end of the stream.
     */
    private static final GateByteBuffer END_OF_STREAM = new GateByteBuffer((java.nio.ByteBuffer) null);

    /**
     * Unbounded queue of pending chunks; an END_OF_STREAM entry is the end-of-stream marker.
     */
    private LinkedBlockingQueue<GateByteBuffer> buffers = new LinkedBlockingQueue<>();
    private GateByteBuffer currBuf;
    /**
     * Set by the first end or error signal so a later signal queues no second marker.
     */
    private boolean signalledEndOfStream = false;
    private Throwable asyncException;

    public void appendBuffer(GateByteBuffer buffer){
        // With no capacity bound, offer fails only at Integer.MAX_VALUE queued chunks; a rejected
        // chunk is freed here rather than left to the caller.
        if(!buffers.offer(buffer)){
            buffer.deallocate();
        } else {
            Log.i("ASDF", "Buffer size " + buffers.size());
        }

    }

    public void queueError(GateByteBuffer buffer, Throwable error){
        if(signalledEndOfStream){
            return;
        }
        signalledEndOfStream = true;
        asyncException = error;
        try{
            buffers.put(END_OF_STREAM);
        } catch (InterruptedException e) {
            return;
        }
    }

    public void signalEndOfStream(){
        if(signalledEndOfStream){
            return;
        }
        signalledEndOfStream = true;
        try{
            buffers.put(END_OF_STREAM);
        } catch(InterruptedException e){
            return;
        }
    }

    @Override
    public int read() throws IOException {
        while(currBuf == null || !currBuf.getByteBuffer().hasRemaining()){
            if(currBuf != null){
                currBuf.deallocate();
                currBuf = null;
            }
            try{
                currBuf = buffers.take();
                if(currBuf == END_OF_STREAM) currBuf = null;
            } catch (InterruptedException e) {
                return -1;
            }
            // a null entry marks end of stream or a queued error
            if(currBuf == null){
                if(asyncException != null) {
                    throw new IOException(asyncException.getMessage(), asyncException);
                }
                return -1;
            }
            // A zero-limit chunk is freed and the loop takes the next one instead of returning no
            // data.
            if(currBuf.getByteBuffer().limit() == 0){
                currBuf.deallocate();
                currBuf = null;
            }
        }
        // Masking turns the signed byte into 0 to 255, e.g. byte -1 becomes 255, so data is never
        // confused with the -1 end value.
        return currBuf.getByteBuffer().get() & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int r = 0;
        while(currBuf == null || !currBuf.getByteBuffer().hasRemaining()){
            if(currBuf != null){
                currBuf.deallocate();
                currBuf = null;
            }
            try{
                currBuf = buffers.take();
                if(currBuf == END_OF_STREAM) currBuf = null;
            } catch (InterruptedException e) {
                return -1;
            }
            if(currBuf == null){
                if(asyncException != null){
                    throw new IOException(asyncException.getMessage(), asyncException);
                }
                return -1;
            }
            if(currBuf.getByteBuffer().limit() == 0){
                currBuf.deallocate();
                currBuf = null;
            }
        }
        r = currBuf.getByteBuffer().remaining();
        // Copies only from the current chunk; e.g. with 10 bytes left and len 64 it returns 10,
        // and the next call moves on to the next chunk.
        if(len  > r){
            len = r;
        }
        currBuf.getByteBuffer().get(b, off, len);
        return len;
    }
}
