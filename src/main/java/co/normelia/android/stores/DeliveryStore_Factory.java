/*
 * Dagger factory for DeliveryStore. get() builds a new store each time, using the Dispatcher
 * supplied by the provider, and create() wraps a provider in a factory. The factory itself caches
 * nothing.
 */
package co.normelia.android.stores;

import com.jalsato.rxflux.dispatcher.Dispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeliveryStore_Factory implements Factory<DeliveryStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public DeliveryStore_Factory(Provider<Dispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public DeliveryStore get() {
    return new DeliveryStore(dispatcherProvider.get());
  }

  public static Factory<DeliveryStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new DeliveryStore_Factory(dispatcherProvider);
  }
}
