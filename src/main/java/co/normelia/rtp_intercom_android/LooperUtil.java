/*
 * Creates handlers bound either to a new looper thread or to the main thread.
 */
package co.normelia.rtp_intercom_android;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class LooperUtil {
    public static Handler createHandlerOnNewThread(final String name, Handler.Callback callback)
            throws InterruptedException {
        // The one-slot queue hands the new thread's Looper back, so the caller blocks in take
        // until Looper.prepare has run and the handler can be built.
        final BlockingQueue<Looper> looperQueue = new ArrayBlockingQueue<>(1);
        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                if (name != null) {
                    Thread.currentThread().setName(name);
                }

                try {
                    looperQueue.put(Looper.myLooper());
                } catch (InterruptedException e) {
                    try {
                        // Still hands over a value so the waiting take does not block forever.
                        looperQueue.put(null);
                        return;
                    } catch (InterruptedException e2) {
                        throw new RuntimeException();
                    }
                }

                Looper.loop();
            }
        };
        thread.start();
        Looper looper = looperQueue.take();
        return new Handler(looper, callback);
    }

    public static Handler createHandlerOnMainThread() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Static helpers only; no instances.
     */
    private LooperUtil() { }
}
