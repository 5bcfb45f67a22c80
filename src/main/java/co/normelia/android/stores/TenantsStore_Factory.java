/*
 * Dagger factory for TenantsStore. get() constructs a new store from the provider's Dispatcher on
 * every call, and create() wraps a provider in a factory. No instance is cached here.
 */
package co.normelia.android.stores;

import com.jalsato.rxflux.dispatcher.Dispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TenantsStore_Factory implements Factory<TenantsStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public TenantsStore_Factory(Provider<Dispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public TenantsStore get() {
    return new TenantsStore(dispatcherProvider.get());
  }

  public static Factory<TenantsStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new TenantsStore_Factory(dispatcherProvider);
  }
}
