/*
 * Stand-in for RxFlux's store (outside code that is not served): registers with the Dispatcher
 * when it is created and posts its changes through it.
 */
package com.jalsato.rxflux.store;

import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.dispatcher.RxActionDispatch;

public abstract class RxStore implements RxActionDispatch {
    private final Dispatcher dispatcher;

    public RxStore(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        dispatcher.subscribeRxStore(this);
    }

    protected void postChange(RxStoreChange change) {
        dispatcher.postRxStoreChange(change);
    }
}
