/*
 * Singleton-scoped action creator whose constructor only passes the dispatcher and subscription
 * manager to BaseRxActionCreator; its other dependencies arrive afterwards by field injection.
 */
package co.normelia.android.actions;

import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TenantsActionCreator extends BaseRxActionCreator {

    @Inject
    public TenantsActionCreator(Dispatcher dispatcher, SubscriptionManager subscriptionManager) {
        super(dispatcher, subscriptionManager);
    }
}
