/*
 * Owns a native task queue handle as a long; deleteRef frees it once and zeroes it, and finalize
 * frees it only if deleteRef was never called, logging an error.
 */
package co.normelia.rtp_intercom_android;

import android.util.Log;

public class TaskQueueRef {
    private static final String TAG = "Task Queue Ref";
    private long ref;

    TaskQueueRef(long taskQueue) {
        ref = taskQueue;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (ref != 0) {
                Log.e(TAG, "TaskQueue not deleted");
                deleteRefNative(ref);
            }
        } finally {
            super.finalize();
        }
    }

    public long getNativeRef() {
        return ref;
    }

    public void deleteRef() {
        if (ref != 0) {
            deleteRefNative(ref);
        }
        // Zeroing the handle makes later deleteRef calls and finalization do nothing.
        ref = 0;
    }

    private native void deleteRefNative(long ref);
}
