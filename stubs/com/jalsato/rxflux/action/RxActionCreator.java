/*
 * Stand-in for RxFlux's action creator (outside code that is not served): builds actions, tracks
 * the subscription of each action in flight, and posts results and errors to the Dispatcher.
 */
package com.jalsato.rxflux.action;

import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import rx.Subscription;

public abstract class RxActionCreator {
    private final Dispatcher dispatcher;
    private final SubscriptionManager manager;

    public RxActionCreator(Dispatcher dispatcher, SubscriptionManager manager) {
        this.dispatcher = dispatcher;
        this.manager = manager;
    }

    public RxAction newRxAction(String actionId, Object... data) {
        return RxAction.of(actionId, data);
    }

    public boolean hasRxAction(RxAction rxAction) {
        return manager.contains(rxAction);
    }

    public void addRxAction(RxAction rxAction, Subscription subscription) {
        manager.add(rxAction, subscription);
    }

    public void postRxAction(RxAction action) {
        dispatcher.postRxAction(action);
        manager.remove(action);
    }

    public void postError(RxAction action, Throwable throwable) {
        dispatcher.postRxError(new RxError(action, throwable));
        manager.remove(action);
    }
}
