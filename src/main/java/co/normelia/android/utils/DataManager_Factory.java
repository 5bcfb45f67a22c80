/*
 * Builds DataManager instances from three providers. get() constructs the object with its
 * no-argument constructor and then assigns each field through the members injector. Each call asks
 * every provider again and returns a new object. create wraps the providers, and newDataManager
 * skips injection entirely.
 */
package co.normelia.android.utils;

import android.content.Context;

import co.normelia.android.stores.SessionStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataManager_Factory implements Factory<DataManager> {
  private final Provider<Context> mContextProvider;
  private final Provider<ApiCalls> mApiCallsProvider;
  private final Provider<SessionStore> sessionStoreProvider;

  public DataManager_Factory(
      Provider<Context> mContextProvider,
      Provider<ApiCalls> mApiCallsProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.mContextProvider = mContextProvider;
    this.mApiCallsProvider = mApiCallsProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public DataManager get() {
    DataManager instance = new DataManager();
    // Fields are assigned only after construction, because the constructor takes no arguments and
    // leaves them null.
    DataManager_MembersInjector.injectMContext(instance, mContextProvider.get());
    DataManager_MembersInjector.injectMApiCalls(instance, mApiCallsProvider.get());
    DataManager_MembersInjector.injectSessionStore(instance, sessionStoreProvider.get());
    return instance;
  }

  public static Factory<DataManager> create(
      Provider<Context> mContextProvider,
      Provider<ApiCalls> mApiCallsProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new DataManager_Factory(mContextProvider, mApiCallsProvider, sessionStoreProvider);
  }

  /** Proxies {@link DataManager#DataManager()}. */
  public static DataManager newDataManager() {
    return new DataManager();
  }
}
