/*
 * A singleton that loads one delivery by id. The request uses the session's access token and runs
 * on the io scheduler. Its result is delivered on the main thread and posted as a GET_DELIVERY
 * action, with the Delivery stored under "delivery". A failure is reported through
 * CustomSubscriber's postError.
 */
package co.normelia.android.actions;

import co.normelia.android.models.Delivery;

import com.jalsato.rxflux.action.RxAction;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Singleton
public class DeliveriesActionCreator extends BaseRxActionCreator {
    @Inject
    public DeliveriesActionCreator(Dispatcher dispatcher, SubscriptionManager manager) {
        super(dispatcher, manager);
    }

    public void getDelivery(int deliveryId) {
        RxAction rxAction = newRxAction(GET_DELIVERY);
        // Returns early when hasRxAction reports that this action is already tracked, so no second
        // request starts for it.
        if (hasRxAction(rxAction)) return;

        // The access token is read when getDelivery is called. addRxAction links the subscription
        // to the action so that hasRxAction can see it.
        addRxAction(rxAction,
                getApiCalls().getDelivery(deliveryId, getSessionStore().getAccessToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CustomSubscriber<Delivery>(rxAction) {
                            @Override
                            public void onNext(Delivery delivery) {
                                // Posts a new action that carries the result, not the empty action
                                // used above for tracking.
                                postRxAction(newRxAction(GET_DELIVERY, "delivery", delivery));
                            }
                        }));
    }
}
