/*
 * Wraps a raw native connection handle and passes it to a native method for each open, close,
 * address or port query. close shuts the connection, deletes the handle and zeroes it; finalize
 * does the same for an unclosed handle and logs it.
 */
package co.normelia.rtp_intercom_android;

import android.util.Log;

public class GateConnectionRaw implements GateConnectionInfo {

    private static final String TAG = "Connection Info";

    private long ref;

    GateConnectionRaw(long ref){
        this.ref = ref;
    }

    private native String getRemoteAddressNative(long ref);
    private native String getLocalAddressNative(long ref);
    private native int getRemotePortNative(long ref);
    private native int getLocalPortNative(long ref);
    private native void openNative(long ref);
    private native void closeNative(long ref);
    private native void deleteRef(long ref);
    private native long getReadTaskQueueRefNative(long ref);

    @Override
    protected void finalize() throws Throwable {
        try {
            if (ref != 0) {
                Log.e(TAG, "Raw connection not closed.");
                this.close();
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public void open(){
        openNative(ref);
    }

    @Override
    public void close() {
        if(ref == 0){
            return;
        }
        // Shuts the connection before deleting its handle; the zero check above makes a repeated
        // close do nothing.
        this.closeNative(ref);
        this.deleteRef(ref);
        ref = 0;
    }

    @Override
    public long getRawNativeRef() {
        return this.ref;
    }

    @Override
    public String getRemoteAddress() {
        return this.getRemoteAddressNative(ref);
    }

    @Override
    public String getLocalAddress() {
        return this.getLocalAddressNative(ref);
    }

    @Override
    public int getRemotePort() {
        return this.getRemotePortNative(ref);
    }

    @Override
    public int getLocalPort() {
        return this.getLocalPortNative(ref);
    }

    @Override
    public TaskQueueRef getReadTaskQueueRef(){
        // Each call builds a new TaskQueueRef around the native value.
        return new TaskQueueRef(getReadTaskQueueRefNative(ref));
    }
}
