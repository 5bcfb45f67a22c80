/*
 * Stand-in for RxFlux's store change (outside code that is not served): which store changed, and
 * on which action.
 */
package com.jalsato.rxflux.store;

import com.jalsato.rxflux.action.RxAction;

public class RxStoreChange {
    private final String storeId;
    private final RxAction rxAction;

    public RxStoreChange(String storeId, RxAction rxAction) {
        this.storeId = storeId;
        this.rxAction = rxAction;
    }

    public String getStoreId() {
        return storeId;
    }

    public RxAction getRxAction() {
        return rxAction;
    }
}
