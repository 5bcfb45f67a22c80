/*
 * Sets the seven inherited dependency fields of a TenantsActionCreator after its constructor has
 * run, as the second step of TenantsActionCreator_Factory.get. Both create and the constructor
 * take the seven providers in the same order and keep them. injectMembers then reads every
 * provider once per target and writes each result into the matching field.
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

public final class TenantsActionCreator_MembersInjector
    implements MembersInjector<TenantsActionCreator> {
  /**
   * Only the providers are stored and values are fetched on each injectMembers call, so whether
   * targets share an object is decided by how each provider is bound.
   */
  private final Provider<ApiCalls> apiCallsProvider;

  private final Provider<NormeLiaStorage> normeLiaStorageProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<GatesStore> gatesStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public TenantsActionCreator_MembersInjector(
      Provider<ApiCalls> apiCallsProvider,
      Provider<NormeLiaStorage> normeLiaStorageProvider,
      Provider<Context> contextProvider,
      Provider<Gson> gsonProvider,
      Provider<GatesStore> gatesStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    // These checks apply only with assertions enabled; without them a null provider is accepted
    // here and surfaces as a NullPointerException when injectMembers calls it.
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

  public static MembersInjector<TenantsActionCreator> create(
      Provider<ApiCalls> apiCallsProvider,
      Provider<NormeLiaStorage> normeLiaStorageProvider,
      Provider<Context> contextProvider,
      Provider<Gson> gsonProvider,
      Provider<GatesStore> gatesStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new TenantsActionCreator_MembersInjector(
        apiCallsProvider,
        normeLiaStorageProvider,
        contextProvider,
        gsonProvider,
        gatesStoreProvider,
        sessionStoreProvider,
        sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(TenantsActionCreator instance) {
    // Fails fast on a null target before touching any provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignment follows the field order; an exception from one provider leaves the earlier fields
    // set and the later ones untouched.
    instance.apiCalls = apiCallsProvider.get();
    instance.normeLiaStorage = normeLiaStorageProvider.get();
    instance.context = contextProvider.get();
    instance.gson = gsonProvider.get();
    instance.gatesStore = gatesStoreProvider.get();
    instance.sessionStore = sessionStoreProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
  }
}
