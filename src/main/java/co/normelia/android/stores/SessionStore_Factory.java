/*
 * Dagger factory for SessionStore. get() constructs a new store from the provider's Dispatcher on
 * every call, and create() wraps a provider in a factory. No instance is cached here.
 */
package co.normelia.android.stores;

import com.jalsato.rxflux.dispatcher.Dispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionStore_Factory implements Factory<SessionStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public SessionStore_Factory(Provider<Dispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public SessionStore get() {
    return new SessionStore(dispatcherProvider.get());
  }

  public static Factory<SessionStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new SessionStore_Factory(dispatcherProvider);
  }
}
