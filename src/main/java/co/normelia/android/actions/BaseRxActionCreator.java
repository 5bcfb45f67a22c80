/*
 * Base class for action creators. It holds the injected API client, Gson, Context and
 * SessionStore. It also supplies CustomSubscriber, which reports a request's failure as an error
 * on the action that started it. The fields are set after the constructor returns, so they are
 * null inside any subclass constructor.
 */
package co.normelia.android.actions;

import android.content.Context;

import co.normelia.android.stores.SessionStore;
import co.normelia.android.utils.ApiCalls;

import com.google.gson.Gson;
import com.jalsato.rxflux.action.RxAction;
import com.jalsato.rxflux.action.RxActionCreator;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import javax.inject.Inject;

import rx.Subscriber;

abstract public class BaseRxActionCreator extends RxActionCreator implements Actions {
    /**
     * Taken from the runtime class, so a DeliveriesActionCreator gets "DeliveriesActionCreator".
     */
    public final String TAG = getClass().getSimpleName();

    @Inject
    ApiCalls apiCalls;
    @Inject
    Gson gson;
    @Inject
    Context context;
    @Inject
    SessionStore sessionStore;

    public SessionStore getSessionStore() {
        return sessionStore;
    }

    public BaseRxActionCreator(Dispatcher dispatcher, SubscriptionManager manager) {
        super(dispatcher, manager);
    }

    public ApiCalls getApiCalls() {
        return apiCalls;
    }

    public Context getContext() {
        return context;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * An inner, non-static class, so it can call the enclosing creator's postError; subclasses
     * supply onNext to post the result.
     */
    public abstract class CustomSubscriber<E> extends Subscriber<E> {
        RxAction rxAction;

        CustomSubscriber(RxAction rxAction) {
            this.rxAction = rxAction;
        }

        /**
         * Left empty because results are posted from onNext.
         */
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            postError(rxAction, e);
        }
    }
}
