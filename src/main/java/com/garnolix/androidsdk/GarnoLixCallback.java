/*
 * Base for asynchronous results: getHandler builds a Handler on the calling thread's looper,
 * falling back to the main looper when it has none, and postResponse runs onResponse on that
 * handler inside a SafeRunnable so its exceptions are reported.
 */
package com.garnolix.androidsdk;

import android.os.Handler;
import android.os.Looper;

public abstract class GarnoLixCallback<T> {
    public abstract void onResponse(T t);

    public static Handler getHandler() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        return new Handler(looper);
    }

    public void postResponse(Handler handler, final T response) {
        handler.post(new SafeRunnable() {
            @Override
            public void execute() {
                onResponse(response);
            }
        });
    }
}
