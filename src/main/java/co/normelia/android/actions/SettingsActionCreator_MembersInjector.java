/*
 * Fills the fields of a built SettingsActionCreator from seven providers held since construction.
 * The constructor or create stores the providers. injectMembers then calls get on each provider
 * once and writes the result into the matching field, so each injection receives whatever the
 * providers return at that moment. The injector keeps no other state and can be reused for many
 * instances.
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

public final class SettingsActionCreator_MembersInjector implements MembersInjector<SettingsActionCreator> {
  private final Provider<ApiCalls> apiCallsProvider;
  private final Provider<NormeLiaStorage> normeLiaStorageProvider;
  private final Provider<Context> contextProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<GatesStore> gatesStoreProvider;
  private final Provider<SessionStore> sessionStoreProvider;
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * Each assert runs only when Java assertions are enabled. With them off, a null provider is
   * stored and fails later as a NullPointerException in injectMembers.
   */
  public SettingsActionCreator_MembersInjector(Provider<ApiCalls> apiCallsProvider, Provider<NormeLiaStorage> normeLiaStorageProvider, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<GatesStore> gatesStoreProvider, Provider<SessionStore> sessionStoreProvider, Provider<SharedPreferences> sharedPreferencesProvider) {  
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

  /**
   * Static entry point that does the same as the constructor but returns the interface type.
   */
  public static MembersInjector<SettingsActionCreator> create(Provider<ApiCalls> apiCallsProvider, Provider<NormeLiaStorage> normeLiaStorageProvider, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<GatesStore> gatesStoreProvider, Provider<SessionStore> sessionStoreProvider, Provider<SharedPreferences> sharedPreferencesProvider) {  
      return new SettingsActionCreator_MembersInjector(apiCallsProvider, normeLiaStorageProvider, contextProvider, gsonProvider, gatesStoreProvider, sessionStoreProvider, sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(SettingsActionCreator instance) {
    // A null instance is rejected before any provider is called, so a failed injection triggers no
    // provider work.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiCalls = apiCallsProvider.get();
    instance.normeLiaStorage = normeLiaStorageProvider.get();
    // No cast is needed here because SettingsActionCreator declares no context field of its own,
    // so this writes the field inherited from BaseRxActionCreator.
    instance.context = contextProvider.get();
    instance.gson = gsonProvider.get();
    instance.gatesStore = gatesStoreProvider.get();
    instance.sessionStore = sessionStoreProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
  }
}
