/*
 * Supplies Android Handlers: either one bound to the main Looper or one on a newly started
 * background thread running its own Looper. createBackgroundHandler hands the new Handler from the
 * started thread to the caller through the static tmpBgHandler field, guarded by lock and
 * signalled through cv. outerLock serialises callers so only one handoff uses that field at a
 * time.
 */
package co.normelia.rtp_intercom_android;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadUtil {
    private static final ReentrantLock outerLock;
    private static final Condition cv;
    private static final ReentrantLock lock;
    private static Handler tmpBgHandler;

    static {
        synchronized (ThreadUtil.class) {
            outerLock = new ReentrantLock();
            lock = new ReentrantLock();
            cv = lock.newCondition();
        }
    }

    /**
     * Blocks until the new thread has created its Handler. If the wait is interrupted it returns
     * null while the started thread keeps running its Looper.
     */
    public static Handler createBackgroundHandler() {
        Handler backgroundHandler;
        outerLock.lock();
        try {
            lock.lock();
            try {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // This lock can only be taken once the caller releases it inside
                            // cv.await, so the signal cannot be sent before the caller is waiting
                            // or checking the field.
                            ThreadUtil.lock.lock();
                            Looper.prepare();
                            ThreadUtil.tmpBgHandler = new Handler(Looper.myLooper());
                            ThreadUtil.cv.signalAll();
                        } finally {
                            ThreadUtil.lock.unlock();
                        }
                        // The loop runs after unlocking so the waiting caller can reacquire the
                        // lock and return; it runs until the Looper is quit.
                        Looper.loop();
                    }
                }.start();
                // Wait until the new thread has published its handler
                while (tmpBgHandler == null) {
                    try {
                        cv.await();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
                backgroundHandler = tmpBgHandler;
                // Clearing the field lets the next caller's wait loop block until its own thread
                // publishes a Handler.
                tmpBgHandler = null;
            } finally {
                lock.unlock();
            }
            return backgroundHandler;
        } finally {
            outerLock.unlock();
        }
    }

    /**
     * Creates a new Handler on each call; all of them post to the main thread.
     */
    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
