/*
 * Thread whose two constructors both set the ExceptionReporter singleton as its uncaught-exception
 * handler, so failures escaping run() get reported.
 */
package com.garnolix.androidsdk;

import com.garnolix.androidsdk.helpers.ExceptionReporter;

public class ExceptionHandlingThread extends Thread {
    public ExceptionHandlingThread() {
        super();
        setUncaughtExceptionHandler(ExceptionReporter.getInstance());
    }

    public ExceptionHandlingThread(String name) {
        super(name);
        setUncaughtExceptionHandler(ExceptionReporter.getInstance());
    }
}
