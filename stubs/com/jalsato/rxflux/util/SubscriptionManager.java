/*
 * Stand-in for RxFlux's subscription manager (outside code that is not served): the subscription
 * of each action in flight, so that an action is not started twice.
 */
package com.jalsato.rxflux.util;

import com.jalsato.rxflux.action.RxAction;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

public class SubscriptionManager {
    private final Map<RxAction, Subscription> subscriptions = new HashMap<>();

    public synchronized void add(RxAction action, Subscription subscription) {
        Subscription old = subscriptions.put(action, subscription);
        if (old != null && !old.isUnsubscribed()) old.unsubscribe();
    }

    public synchronized boolean contains(RxAction action) {
        Subscription subscription = subscriptions.get(action);
        return subscription != null && !subscription.isUnsubscribed();
    }

    public synchronized void remove(RxAction action) {
        Subscription subscription = subscriptions.remove(action);
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
    }
}
