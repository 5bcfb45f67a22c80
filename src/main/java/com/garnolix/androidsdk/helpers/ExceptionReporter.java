/*
 * Singleton that logs exceptions and, once setHttpApi has been called, uploads their stack traces
 * with the id from setClientId. report() serves caught exceptions and passes true as the second
 * argument. uncaughtException() serves thread handlers and passes false.
 */
package com.garnolix.androidsdk.helpers;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

import com.garnolix.androidsdk.http.HttpApi;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private static final ExceptionReporter instance = new ExceptionReporter();
    private HttpApi reporter;
    private java.util.UUID sessionId;

    private ExceptionReporter() {
    }

    public static ExceptionReporter getInstance() {
        return instance;
    }

    public void setHttpApi(HttpApi reporter) {
        this.reporter = reporter;
    }

    public void report(Throwable e) {
        Logger.error("ExceptionHandler", "CaughtException: " + e.toString());

        // Without an HttpApi only the log line is written; sessionId stays null until setClientId
        // is called.
        if (reporter != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            reporter.trackClientException(sessionId, true, sw.toString());
        }
    }

    public void setClientId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.error("ExceptionHandler", "CaughtException: " + ex.toString());

        if (reporter != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            reporter.trackClientException(sessionId, false, sw.toString());
        }
    }
}
