/*
 * Fills the fields of a built SessionActionCreator from seven providers. injectMembers first sets
 * the fields reached through BaseRxActionCreator, then the context field that SessionActionCreator
 * declares itself. injectContext sets only that last field. The context provider is asked twice
 * per injection, so the two context fields hold different objects if the provider does not return
 * the same one each time.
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

public final class SessionActionCreator_MembersInjector implements MembersInjector<SessionActionCreator> {
  private final Provider<ApiCalls> apiCallsProvider;
  private final Provider<NormeLiaStorage> normeLiaStorageProvider;
  private final Provider<Context> contextProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<GatesStore> gatesStoreProvider;
  private final Provider<SessionStore> sessionStoreProvider;
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * Each assert runs only with Java assertions enabled. With them off, a null provider is stored
   * and fails when injectMembers calls it.
   */
  public SessionActionCreator_MembersInjector(Provider<ApiCalls> apiCallsProvider, Provider<NormeLiaStorage> normeLiaStorageProvider, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<GatesStore> gatesStoreProvider, Provider<SessionStore> sessionStoreProvider, Provider<SharedPreferences> sharedPreferencesProvider) {  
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

  public static MembersInjector<SessionActionCreator> create(Provider<ApiCalls> apiCallsProvider, Provider<NormeLiaStorage> normeLiaStorageProvider, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<GatesStore> gatesStoreProvider, Provider<SessionStore> sessionStoreProvider, Provider<SharedPreferences> sharedPreferencesProvider) {  
      return new SessionActionCreator_MembersInjector(apiCallsProvider, normeLiaStorageProvider, contextProvider, gsonProvider, gatesStoreProvider, sessionStoreProvider, sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(SessionActionCreator instance) {
    // A null instance is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiCalls = apiCallsProvider.get();
    // The next line casts to BaseRxActionCreator because SessionActionCreator declares its own
    // context field. Without the cast, the write would go to the subclass field and the base class
    // field would stay unset.
    instance.normeLiaStorage = normeLiaStorageProvider.get();
    ((BaseRxActionCreator) instance).context = contextProvider.get();
    instance.gson = gsonProvider.get();
    instance.gatesStore = gatesStoreProvider.get();
    instance.sessionStore = sessionStoreProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
    // This write targets the field declared in SessionActionCreator, which its preference methods
    // use to look up resource strings as keys.
    instance.context = contextProvider.get();
  }

  /**
   * Sets only the subclass context field and leaves every other field as it is.
   */
  public static void injectContext(SessionActionCreator instance, Provider<Context> contextProvider) {
    instance.context = contextProvider.get();
  }
}
