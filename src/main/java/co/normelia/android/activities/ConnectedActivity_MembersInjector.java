/*
 * Fills the dependency fields of a ConnectedActivity from thirteen providers handed in at
 * construction. Each provider is kept in a final field. injectMembers calls get on every provider
 * once, in declaration order, and writes each result into the activity field of the same name. So
 * the activity object must already exist, and those fields hold values only after injection.
 * create is a static factory that passes its arguments straight to the constructor in the same
 * order.
 */
package co.normelia.android.activities;

import android.content.SharedPreferences;

import co.normelia.android.PersistService;
import co.normelia.android.actions.DeliveriesActionCreator;
import co.normelia.android.actions.GatesActionCreator;
import co.normelia.android.actions.TenantsActionCreator;
import co.normelia.android.storage.NormeLiaStorage;
import co.normelia.android.stores.DeliveryStore;
import co.normelia.android.stores.GatesStore;
import co.normelia.android.stores.TenantsStore;
import co.normelia.android.utils.ApiCalls;
import co.normelia.android.utils.DataManager;
import co.normelia.android.utils.NullApiCalls;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectedActivity_MembersInjector implements MembersInjector<ConnectedActivity> {
  /**
   * There is one provider per injected field, and each field name matches the activity field it
   * feeds.
   */
  private final Provider<PersistService> persistServiceProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ApiCalls> apiCallsProvider;

  private final Provider<NullApiCalls> nullApiCallsProvider;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<NormeLiaStorage> normeLiaStorageProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<DeliveriesActionCreator> deliveriesActionCreatorProvider;

  private final Provider<GatesActionCreator> gatesActionCreatorProvider;

  private final Provider<TenantsActionCreator> tenantsActionCreatorProvider;

  private final Provider<GatesStore> gatesStoreProvider;

  private final Provider<TenantsStore> tenantsStoreProvider;

  private final Provider<DeliveryStore> deliveryStoreProvider;

  /**
   * Parameters come in the same order as the fields and as create's parameters. Every Provider
   * type here differs, so putting arguments in the wrong order fails to compile rather than
   * filling the wrong field.
   */
  public ConnectedActivity_MembersInjector(
      Provider<PersistService> persistServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ApiCalls> apiCallsProvider,
      Provider<NullApiCalls> nullApiCallsProvider,
      Provider<DataManager> dataManagerProvider,
      Provider<NormeLiaStorage> normeLiaStorageProvider,
      Provider<Gson> gsonProvider,
      Provider<DeliveriesActionCreator> deliveriesActionCreatorProvider,
      Provider<GatesActionCreator> gatesActionCreatorProvider,
      Provider<TenantsActionCreator> tenantsActionCreatorProvider,
      Provider<GatesStore> gatesStoreProvider,
      Provider<TenantsStore> tenantsStoreProvider,
      Provider<DeliveryStore> deliveryStoreProvider) {
    // These asserts run only when Java assertions are enabled. Otherwise a null provider is stored
    // anyway and fails later with a NullPointerException when injectMembers calls get on it.
    assert persistServiceProvider != null;
    this.persistServiceProvider = persistServiceProvider;
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    assert apiCallsProvider != null;
    this.apiCallsProvider = apiCallsProvider;
    assert nullApiCallsProvider != null;
    this.nullApiCallsProvider = nullApiCallsProvider;
    assert dataManagerProvider != null;
    this.dataManagerProvider = dataManagerProvider;
    assert normeLiaStorageProvider != null;
    this.normeLiaStorageProvider = normeLiaStorageProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert deliveriesActionCreatorProvider != null;
    this.deliveriesActionCreatorProvider = deliveriesActionCreatorProvider;
    assert gatesActionCreatorProvider != null;
    this.gatesActionCreatorProvider = gatesActionCreatorProvider;
    assert tenantsActionCreatorProvider != null;
    this.tenantsActionCreatorProvider = tenantsActionCreatorProvider;
    assert gatesStoreProvider != null;
    this.gatesStoreProvider = gatesStoreProvider;
    assert tenantsStoreProvider != null;
    this.tenantsStoreProvider = tenantsStoreProvider;
    assert deliveryStoreProvider != null;
    this.deliveryStoreProvider = deliveryStoreProvider;
  }

  @Override
  public void injectMembers(ConnectedActivity instance) {
    // A null activity is rejected before any provider is touched, so no get call is made for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get result is assigned as returned. Whether two injections share an object depends on
    // how each provider was built, not on this class.
    instance.persistService = persistServiceProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
    instance.apiCalls = apiCallsProvider.get();
    instance.nullApiCalls = nullApiCallsProvider.get();
    instance.dataManager = dataManagerProvider.get();
    instance.normeLiaStorage = normeLiaStorageProvider.get();
    instance.gson = gsonProvider.get();
    instance.deliveriesActionCreator = deliveriesActionCreatorProvider.get();
    instance.gatesActionCreator = gatesActionCreatorProvider.get();
    instance.tenantsActionCreator = tenantsActionCreatorProvider.get();
    instance.gatesStore = gatesStoreProvider.get();
    instance.tenantsStore = tenantsStoreProvider.get();
    // If a provider throws from get, the fields before it are already set and the fields after it
    // stay untouched.
    instance.deliveryStore = deliveryStoreProvider.get();
  }

  /**
   * Works the same as calling the constructor, but returns the result typed as the MembersInjector
   * interface, so callers need not name this class.
   */
  public static MembersInjector<ConnectedActivity> create(
      Provider<PersistService> persistServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ApiCalls> apiCallsProvider,
      Provider<NullApiCalls> nullApiCallsProvider,
      Provider<DataManager> dataManagerProvider,
      Provider<NormeLiaStorage> normeLiaStorageProvider,
      Provider<Gson> gsonProvider,
      Provider<DeliveriesActionCreator> deliveriesActionCreatorProvider,
      Provider<GatesActionCreator> gatesActionCreatorProvider,
      Provider<TenantsActionCreator> tenantsActionCreatorProvider,
      Provider<GatesStore> gatesStoreProvider,
      Provider<TenantsStore> tenantsStoreProvider,
      Provider<DeliveryStore> deliveryStoreProvider) {
    return new ConnectedActivity_MembersInjector(
        persistServiceProvider,
        sharedPreferencesProvider,
        apiCallsProvider,
        nullApiCallsProvider,
        dataManagerProvider,
        normeLiaStorageProvider,
        gsonProvider,
        deliveriesActionCreatorProvider,
        gatesActionCreatorProvider,
        tenantsActionCreatorProvider,
        gatesStoreProvider,
        tenantsStoreProvider,
        deliveryStoreProvider);
  }
}
