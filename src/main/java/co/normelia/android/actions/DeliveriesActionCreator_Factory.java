/*
 * Builds a DeliveriesActionCreator in two steps. First it calls the constructor with the
 * dispatcher and subscription manager. Then it fills the four base-class fields through
 * BaseRxActionCreator_MembersInjector's static methods. Every call to get takes new values from
 * all six providers and returns a new instance.
 */
package co.normelia.android.actions;

import android.content.Context;

import co.normelia.android.stores.SessionStore;
import co.normelia.android.utils.ApiCalls;

import com.google.gson.Gson;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeliveriesActionCreator_Factory implements Factory<DeliveriesActionCreator> {
  private final Provider<ApiCalls> apiCallsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<SubscriptionManager> managerProvider;

  /**
   * The dispatcher and manager come first in the parameters because they are constructor
   * arguments; the other four are field values. Callers of create must keep this order.
   */
  public DeliveriesActionCreator_Factory(Provider<Dispatcher> dispatcherProvider, Provider<SubscriptionManager> managerProvider, Provider<ApiCalls> apiCallsProvider, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<SessionStore> sessionStoreProvider) {
    this.apiCallsProvider = apiCallsProvider;
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public DeliveriesActionCreator get() {
    DeliveriesActionCreator instance = new DeliveriesActionCreator(dispatcherProvider.get(), managerProvider.get());
    // Runs after the constructor, which is why the injected fields are still null while the
    // constructor runs.
    BaseRxActionCreator_MembersInjector.injectApiCalls(instance, apiCallsProvider.get());
    BaseRxActionCreator_MembersInjector.injectContext(instance, contextProvider.get());
    BaseRxActionCreator_MembersInjector.injectGson(instance, gsonProvider.get());
    BaseRxActionCreator_MembersInjector.injectSessionStore(instance, sessionStoreProvider.get());
    return instance;
  }

  public static Factory<DeliveriesActionCreator> create(Provider<Dispatcher> dispatcherProvider, Provider<SubscriptionManager> managerProvider, Provider<ApiCalls> apiCallsProvider, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<SessionStore> sessionStoreProvider) {
    return new DeliveriesActionCreator_Factory(dispatcherProvider, managerProvider, apiCallsProvider, contextProvider, gsonProvider, sessionStoreProvider);
  }

  /**
   * Returns an instance whose four injected fields are still null; only get fills them in.
   */
  public static DeliveriesActionCreator newDeliveriesActionCreator(Dispatcher dispatcher,
      SubscriptionManager manager) {
    return new DeliveriesActionCreator(dispatcher, manager);
  }
}
