/*
 * A stateless store registered with the dispatcher. Every action it receives is re-posted
 * unchanged as a change tagged with this store's ID, so subscribers hear about all actions but no
 * data is kept.
 */
package co.normelia.android.stores;

import com.jalsato.rxflux.action.RxAction;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.store.RxStore;
import com.jalsato.rxflux.store.RxStoreChange;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DeliveryStore extends RxStore {

    public static final String ID = DeliveryStore.class.getSimpleName();

    @Inject
    public DeliveryStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void onRxAction(RxAction action) {
        postChange(new RxStoreChange(ID, action));
    }
}
