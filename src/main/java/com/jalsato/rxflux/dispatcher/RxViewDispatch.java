/*
 * Contract for a view in the dispatch flow: it lists the stores to register and unregister, and
 * receives callbacks for registration, store changes and errors.
 */
package com.jalsato.rxflux.dispatcher;

import com.jalsato.rxflux.action.RxError;
import com.jalsato.rxflux.store.RxStore;
import com.jalsato.rxflux.store.RxStoreChange;

import java.util.List;

public interface RxViewDispatch {
    List<RxStore> getRxStoreListToRegister();
    List<RxStore> getRxStoreListToUnRegister();
    void onRxViewRegistered();
    void onRxViewUnRegistered();
    void onRxStoreChanged(RxStoreChange rxStoreChange);
    void onRxError(RxError rxError);
}
