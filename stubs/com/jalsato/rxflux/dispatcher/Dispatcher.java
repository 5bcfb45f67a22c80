/*
 * Stand-in for RxFlux's dispatcher (outside code that is not served): hands each action to every
 * registered store, and each store change and error to every registered view.
 */
package com.jalsato.rxflux.dispatcher;

import com.jalsato.rxflux.action.RxAction;
import com.jalsato.rxflux.action.RxError;
import com.jalsato.rxflux.store.RxStoreChange;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Dispatcher {
    private final List<RxActionDispatch> stores = new CopyOnWriteArrayList<>();
    private final List<RxViewDispatch> views = new CopyOnWriteArrayList<>();

    public void subscribeRxStore(RxActionDispatch store) {
        if (!stores.contains(store)) stores.add(store);
    }

    public void subscribeRxView(RxViewDispatch view) {
        if (!views.contains(view)) views.add(view);
    }

    public void unsubscribeRxView(RxViewDispatch view) {
        views.remove(view);
    }

    public void postRxAction(RxAction action) {
        for (RxActionDispatch store : stores) store.onRxAction(action);
    }

    public void postRxStoreChange(RxStoreChange change) {
        for (RxViewDispatch view : views) view.onRxStoreChanged(change);
    }

    public void postRxError(RxError error) {
        for (RxViewDispatch view : views) view.onRxError(error);
    }
}
