/*
 * Runnable base that calls execute and reports any Exception it throws instead of letting it end
 * the thread.
 */
package com.garnolix.androidsdk;

import com.garnolix.androidsdk.helpers.ExceptionReporter;

public abstract class SafeRunnable implements Runnable {
    public abstract void execute();

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }
}
