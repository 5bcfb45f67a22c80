/*
 * Dagger factory for StoriesStore. get() constructs a new store from the provider's Dispatcher on
 * every call, and create() wraps a provider in a factory. No instance is cached here.
 */
package co.normelia.android.stores;

import com.jalsato.rxflux.dispatcher.Dispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoriesStore_Factory implements Factory<StoriesStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public StoriesStore_Factory(Provider<Dispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public StoriesStore get() {
    return new StoriesStore(dispatcherProvider.get());
  }

  public static Factory<StoriesStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new StoriesStore_Factory(dispatcherProvider);
  }
}
