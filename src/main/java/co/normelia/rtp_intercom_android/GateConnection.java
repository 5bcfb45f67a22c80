/*
 * Wraps a native socket connection, TCP or UDP, behind a Java handle and a GateConnectionRaw that
 * answers the open, close and address queries. The factories create the native handle and derive
 * the raw wrapper from it; createFromPreexistingRawRef adopts an existing raw handle instead. The
 * private onOpened, onClosed, onData and onError methods forward events to the single Listener; a
 * handle of 0 marks the connection as closed, which makes open a no-op and write throw.
 */
package co.normelia.rtp_intercom_android;

import android.util.Log;

import java.nio.ByteBuffer;

public class GateConnection implements GateConnectionInfo {

    private static final String TAG = "GateConnectionJava";

    /**
     * Native connection handle; 0 after close, after onClosed, or when adopting a raw handle of 0.
     */
    private long ref;

    private GateConnectionRaw info;

    private Listener listener;

    public static GateConnection createTCP(String host, int port){
        return new GateConnection(host, port);
    }

    public static GateConnection createUDP(String host, int port){
        return createUDP(host, port, null);
    }

    public static GateConnection createUDP(String host, int port, TaskQueueRef task){
        return new GateConnection(host, port, task);
    }

    /**
     * With rawRef 0 no native handle is set up, so the result behaves as already closed: open does
     * nothing and write throws.
     */
    static GateConnection createFromPreexistingRawRef(long rawRef){
        GateConnection ret = new GateConnection();
        ret.info = new GateConnectionRaw(rawRef);
        if(rawRef != 0) {
            ret.ref = ret.setupPreexistingNativeRef(rawRef);
        }
        return ret;
    }

    private GateConnection(String host, int port){
            ref = createTCPRef(host, port);
            info = new GateConnectionRaw(getRawConnectionRef(ref));
    }

    private GateConnection(String host, int port, TaskQueueRef task){
        ref = createUDPRef(host, port, task != null ? task.getNativeRef() : 0);
        info = new GateConnectionRaw(getRawConnectionRef(ref));
    }

    private GateConnection(){
        ref = 0;
        info = new GateConnectionRaw(0);
    }

    @Override
    protected void finalize() throws Throwable {
        try{
            if(ref != 0) {
                Log.e(TAG, "Connection not closed");
                this.deleteRef(this.ref);
                this.ref = 0;
            }
            // The raw wrapper is closed even when ref was already 0; any Throwable in cleanup is
            // swallowed so super.finalize still runs.
            this.info.close();
        } catch(Throwable e){
        } finally {
            super.finalize();
        }
    }

    long nativeRef(){
        return ref;
    }

    private native void deleteRef(long ref);
    private native long getRawConnectionRef(long ref);
    private native long setupPreexistingNativeRef(long rawNativeRef);
    private native long createTCPRef(String host, int port);
    private native long createUDPRef(String host, int port, long taskQueueRef);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private native void writeBufferNative(long ref, ByteBuffer buf);
    private native void writeStringNative(long ref, String str);

    @Override
    public void open() {
        if(ref == 0){
            return;
        }


        info.open();
    }

    @Override
    public void close(){
        // The raw wrapper is closed before the handle is deleted; both steps check their own
        // handle, so a second close does nothing.
        info.close();
        if(ref == 0){
            return;
        }
        this.deleteRef(ref);
        this.ref = 0;
    }

    @Override
    public long getRawNativeRef() {
        return this.info.getRawNativeRef();
    }

    public void write(GateByteBuffer buf){
        if(ref == 0){
            throw new IllegalStateException("Socket is closed.");
        }
        this.writeBufferNative(ref, buf.getByteBuffer());
    }

    public void write(String str){
        if(ref == 0){
            throw new IllegalStateException("Socket is closed.");
        }
        this.writeStringNative(ref, str);
    }

    private void onOpened(){
        // The listener is copied to a local so a concurrent setListener(null) between the check
        // and the call cannot cause a NullPointerException.
        Listener listener = this.listener;
        if(listener == null){
            return;
        }
        listener.onConnectionOpened(this);
    }

    private void onClosed(){
        // Zeroing ref here without deleteRef makes later writes throw and leaves a later close to
        // close only the raw wrapper.
        ref = 0;
        Listener listener = this.listener;
        if(listener == null){
            return;
        }
        listener.onConnectionClosed(this);

    }

    private void onData(ByteBuffer buf){
        Listener listener = this.listener;
        if(listener == null){
            return;
        }
        // The listener receives the chunk wrapped in a new GateByteBuffer, whose deallocate hands
        // the buffer to freeDirectBuffer.
        listener.onBytesAvailable(this, new GateByteBuffer(buf));
    }

    private void onError(String error){
        Listener listener = this.listener;
        if(listener == null){
            return;
        }
        // The native error text becomes the message of a RuntimeException.
        listener.onConnectionError(this, new RuntimeException(error));
    }

    @Override
    public TaskQueueRef getReadTaskQueueRef() {
        return this.info.getReadTaskQueueRef();
    }

    @Override
    public String getRemoteAddress() {
        return this.info.getRemoteAddress();
    }

    @Override
    public String getLocalAddress() {
        return this.info.getLocalAddress();
    }

    @Override
    public int getRemotePort() {
        return this.info.getRemotePort();
    }

    @Override
    public int getLocalPort() {
        return this.info.getLocalPort();
    }

    public static interface Listener {
        public void onConnectionOpened(GateConnection connection);
        public void onConnectionClosed(GateConnection connection);
        public void onConnectionError(GateConnection connection, Exception error);
        public void onBytesAvailable(GateConnection connection, GateByteBuffer buffer);
    }
}
