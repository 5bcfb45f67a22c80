/*
 * Injects thirteen dependencies into a NavActivity, one per provider held. The constructor or the
 * static create stores the providers. Then injectMembers, given a live activity, pulls one value
 * from every provider and assigns it to the field of the matching name. No state beyond the
 * providers is held, and the injector is only needed again when another activity must be filled.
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

/**
 * Unlike the gate injector, it has no adapter provider and no static per-field helper. The
 * activity's fields can therefore only be filled all at once, through injectMembers.
 */
public final class NavActivity_MembersInjector implements MembersInjector<NavActivity> {
  /**
   * Providers are stored instead of their values, so each injectMembers call obtains values at
   * that moment rather than at construction.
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
   * Each parameter is asserted non-null before being stored. With assertions disabled, as is the
   * JVM default, a null slips through and fails later at the first get on it.
   */
  public NavActivity_MembersInjector(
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

  /**
   * Returns a new injector on every call. Nothing is cached, so two calls give two independent
   * injectors over the same providers.
   */
  public static MembersInjector<NavActivity> create(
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
    return new NavActivity_MembersInjector(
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

  /**
   * Assignment follows the field declaration order, and no step depends on another: no value read
   * here is passed to a different provider.
   */
  @Override
  public void injectMembers(NavActivity instance) {
    // A null activity fails fast with an explicit message, instead of a bare NullPointerException
    // on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The activity fields written here must be reachable from this package. Renaming one in
    // NavActivity without changing this line stops the build.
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
    // Last write. Once it returns, each of the thirteen fields holds whatever its provider gave,
    // including null if a provider returned null.
    instance.deliveryStore = deliveryStoreProvider.get();
  }
}
