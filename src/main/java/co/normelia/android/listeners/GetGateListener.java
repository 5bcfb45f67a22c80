/*
 * Callbacks receiving either a fetched Gate or an error message with its stack trace.
 */
package co.normelia.android.listeners;

import co.normelia.gateapiclient.model.Gate;

public interface GetGateListener {
    void getGateResponse(Gate gate);
    void getGateError(String errorMessage, StackTraceElement[] stacktrace);
}
