/*
 * Owns a native OpenSL ES engine handle shared under a manual reference count. The constructor
 * creates the handle with one reference held by the creator; each holder that gets the engine from
 * addRef must call release once, and the last release destroys the handle.
 */
package co.normelia.rtp_intercom_android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class AudioEngine {

    private static final String TAG = "AudioEngine";

    static {
        // Load failures are logged, not thrown, so the class still loads; a later native call then
        // fails with UnsatisfiedLinkError.
        try {
            System.loadLibrary("gateicom");
            Log.i(TAG, "Loaded gateicom library");
        } catch (Throwable t) {
            Log.e(TAG, "Error loading gateicom library", t);
        }
    }

    private long ref;
    private AtomicInteger refCt = new AtomicInteger(1);
    private Context context;

    public AudioEngine(Context androidContext) {
        if(androidContext == null){
            throw new NullPointerException("context is not set.");
        }
        ref = createOpenSLESRef();
        this.context = androidContext;
    }


    private native long createOpenSLESRef();
    private native void destroyOpenSLES(long ref);

    /**
     * Increments the reference count; returns null once the engine has been released.
     */
    public AudioEngine addRef(){
        while(true) {
            int count = refCt.get();
            if(count <= 0) {
                return null;
            }
            int newCount = count + 1;
            // compareAndSet retries when another thread changed the count in between; e.g. reading
            // 2 and swapping to 3 succeeds only if it is still 2.
            if (refCt.compareAndSet(count, newCount)) {
                break;
            }
        }
        return this;
    }

    public void release(){
        // Only the call that brings the count to exactly 0 destroys the handle; further calls push
        // it negative and do nothing.
        if(refCt.decrementAndGet() == 0){
            if(ref != 0) {
                destroyOpenSLES(ref);
                ref = 0;
            }
        }
    }

    public boolean hasRecordPermission(){
        int result = context.checkCallingOrSelfPermission("android.permission.RECORD_AUDIO");
        return result == PackageManager.PERMISSION_GRANTED;
    }

    long nativeRef(){
        return this.ref;
    }
}
