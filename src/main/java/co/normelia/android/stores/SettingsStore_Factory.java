/*
 * Dagger factory for SettingsStore. get() constructs a new store from the provider's Dispatcher on
 * every call, and create() wraps a provider in a factory. No instance is cached here.
 */
package co.normelia.android.stores;

import com.jalsato.rxflux.dispatcher.Dispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsStore_Factory implements Factory<SettingsStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public SettingsStore_Factory(Provider<Dispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public SettingsStore get() {
    return new SettingsStore(dispatcherProvider.get());
  }

  public static Factory<SettingsStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new SettingsStore_Factory(dispatcherProvider);
  }
}
