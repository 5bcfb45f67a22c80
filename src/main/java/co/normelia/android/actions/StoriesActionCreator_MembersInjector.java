/*
 * Fills the seven dependency fields of a StoriesActionCreator that already exists, taking each
 * value from its own Provider at the moment of injection. A caller builds it through create or the
 * constructor, passing the seven providers in a fixed order. It then calls injectMembers once per
 * instance. The providers are kept for the injector's whole life and are queried again on every
 * call.
 */
package co.normelia.android.actions;

import android.content.Context;
import android.content.SharedPreferences;

import co.normelia.android.storage.NormeLiaStorage;
import co.normelia.android.stores.GatesStore;
import co.normelia.android.stores.SessionStore;
import co.normelia.android.utils.ApiCalls;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StoriesActionCreator_MembersInjector implements MembersInjector<StoriesActionCreator> {
  /**
   * Providers are kept rather than their values, so each injectMembers call asks them anew;
   * whether repeated calls hand out the same object depends on how each provider is bound.
   */
  private final Provider<ApiCalls> apiCallsProvider;

  private final Provider<NormeLiaStorage> normeLiaStorageProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<GatesStore> gatesStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public StoriesActionCreator_MembersInjector(
      Provider<ApiCalls> apiCallsProvider,
      Provider<NormeLiaStorage> normeLiaStorageProvider,
      Provider<Context> contextProvider,
      Provider<Gson> gsonProvider,
      Provider<GatesStore> gatesStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    // These checks run only when Java assertions are enabled; without them a null provider is
    // stored here and fails later with a NullPointerException inside injectMembers.
    assert apiCallsProvider != null;
    this.apiCallsProvider = apiCallsProvider;
    assert normeLiaStorageProvider != null;
    this.normeLiaStorageProvider = normeLiaStorageProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert gatesStoreProvider != null;
    this.gatesStoreProvider = gatesStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<StoriesActionCreator> create(
      Provider<ApiCalls> apiCallsProvider,
      Provider<NormeLiaStorage> normeLiaStorageProvider,
      Provider<Context> contextProvider,
      Provider<Gson> gsonProvider,
      Provider<GatesStore> gatesStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new StoriesActionCreator_MembersInjector(
        apiCallsProvider,
        normeLiaStorageProvider,
        contextProvider,
        gsonProvider,
        gatesStoreProvider,
        sessionStoreProvider,
        sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(StoriesActionCreator instance) {
    // A null target is rejected before any provider is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order; if a provider throws, the fields before it stay set and
    // the rest keep their old values.
    instance.apiCalls = apiCallsProvider.get();
    instance.normeLiaStorage = normeLiaStorageProvider.get();
    instance.context = contextProvider.get();
    instance.gson = gsonProvider.get();
    instance.gatesStore = gatesStoreProvider.get();
    instance.sessionStore = sessionStoreProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
  }
}
