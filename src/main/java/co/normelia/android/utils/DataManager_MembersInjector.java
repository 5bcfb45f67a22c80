/*
 * Fills the three injectable DataManager fields, either from providers or from values passed in.
 * It assigns the fields directly, which works because they have package access and this class is
 * in the same package.
 */
package co.normelia.android.utils;

import android.content.Context;

import co.normelia.android.stores.SessionStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataManager_MembersInjector implements MembersInjector<DataManager> {
  private final Provider<Context> mContextProvider;
  private final Provider<ApiCalls> mApiCallsProvider;
  private final Provider<SessionStore> sessionStoreProvider;

  public DataManager_MembersInjector(
      Provider<Context> mContextProvider,
      Provider<ApiCalls> mApiCallsProvider,
      Provider<SessionStore> sessionStoreProvider) {
    this.mContextProvider = mContextProvider;
    this.mApiCallsProvider = mApiCallsProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  public static MembersInjector<DataManager> create(
      Provider<Context> mContextProvider,
      Provider<ApiCalls> mApiCallsProvider,
      Provider<SessionStore> sessionStoreProvider) {
    return new DataManager_MembersInjector(
        mContextProvider, mApiCallsProvider, sessionStoreProvider);
  }

  @Override
  public void injectMembers(DataManager instance) {
    // Each provider is asked at call time, and any values the instance already held are
    // overwritten.
    instance.mContext = mContextProvider.get();
    instance.mApiCalls = mApiCallsProvider.get();
    instance.sessionStore = sessionStoreProvider.get();
  }

  /**
   * The static setters take values that were already obtained, so the factory can fetch from its
   * providers and assign each field without building an injector object.
   */
  public static void injectMContext(DataManager instance, Context mContext) {
    instance.mContext = mContext;
  }

  public static void injectMApiCalls(DataManager instance, ApiCalls mApiCalls) {
    instance.mApiCalls = mApiCalls;
  }

  public static void injectSessionStore(
      DataManager instance, SessionStore sessionStore) {
    instance.sessionStore = sessionStore;
  }
}
