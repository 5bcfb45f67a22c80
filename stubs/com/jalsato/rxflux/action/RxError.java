/*
 * Stand-in for RxFlux's error (outside code that is not served): the failed action and its cause.
 */
package com.jalsato.rxflux.action;

public class RxError {
    private final RxAction action;
    private final Throwable throwable;

    public RxError(RxAction action, Throwable throwable) {
        this.action = action;
        this.throwable = throwable;
    }

    public RxAction getAction() {
        return action;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
