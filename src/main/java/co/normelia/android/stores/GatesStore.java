/*
 * Singleton RxFlux store built with the injected dispatcher; its action handler is empty, so each
 * dispatched action is ignored.
 */
package co.normelia.android.stores;

import com.jalsato.rxflux.action.RxAction;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.store.RxStore;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GatesStore extends RxStore {

    @Inject
    public GatesStore(Dispatcher dispatcher) {
        super(dispatcher);
    }


    @Override
    public void onRxAction(RxAction action) {


    }
}
