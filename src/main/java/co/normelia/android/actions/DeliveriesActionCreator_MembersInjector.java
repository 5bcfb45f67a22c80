/*
 * Fills in the injected fields of a DeliveriesActionCreator that already exists. That class
 * declares no injected fields of its own, so each step calls the static method in
 * BaseRxActionCreator_MembersInjector for a field inherited from BaseRxActionCreator. Each call
 * takes a fresh value from every provider.
 */
package co.normelia.android.actions;

import android.content.Context;

import co.normelia.android.stores.SessionStore;
import co.normelia.android.utils.ApiCalls;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeliveriesActionCreator_MembersInjector implements MembersInjector<DeliveriesActionCreator> {
  private final Provider<ApiCalls> apiCallsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public DeliveriesActionCreator_MembersInjector(Provider<ApiCalls> apiCallsProvider, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<SessionStore> sessionStoreProvider) {
    this.apiCallsProvider = apiCallsProvider;
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  public static MembersInjector<DeliveriesActionCreator> create(Provider<ApiCalls> apiCallsProvider, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<SessionStore> sessionStoreProvider) {
    return new DeliveriesActionCreator_MembersInjector(apiCallsProvider, contextProvider, gsonProvider, sessionStoreProvider);
  }

  @Override
  public void injectMembers(DeliveriesActionCreator instance) {
    // These are the same four assignments, in the same order, that DeliveriesActionCreator_Factory
    // makes after construction.
    BaseRxActionCreator_MembersInjector.injectApiCalls(instance, apiCallsProvider.get());
    BaseRxActionCreator_MembersInjector.injectContext(instance, contextProvider.get());
    BaseRxActionCreator_MembersInjector.injectGson(instance, gsonProvider.get());
    BaseRxActionCreator_MembersInjector.injectSessionStore(instance, sessionStoreProvider.get());
  }
}
