/*
 * Receives each dispatched RxAction through its one callback.
 */
package com.jalsato.rxflux.dispatcher;

import com.jalsato.rxflux.action.RxAction;

public interface RxActionDispatch {
    void onRxAction(RxAction rxAction);
}
