/*
 * Stand-in for the RxFlux library (outside code that is not served): the part that the app's
 * NormeLiaApplication and di.NetModule call. It owns the one Dispatcher and SubscriptionManager.
 */
package com.jalsato.rxflux;

import android.app.Application;

import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.LogLevel;
import com.jalsato.rxflux.util.SubscriptionManager;

public class RxFlux {
    public static LogLevel LOG_LEVEL = LogLevel.NONE;

    private final Dispatcher dispatcher = new Dispatcher();
    private final SubscriptionManager subscriptionManager = new SubscriptionManager();

    private RxFlux() {
    }

    public static RxFlux init(Application application) {
        return new RxFlux();
    }

    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    public SubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }
}
