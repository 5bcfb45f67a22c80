/*
 * Fills the injectable fields of a BaseActivity from nine Dagger providers, one provider per
 * field. The providers are stored rather than their values, so each value is fetched only when
 * injectMembers runs.
 */
package co.normelia.android.activities;

import android.content.SharedPreferences;

import co.normelia.android.PersistService;
import co.normelia.android.actions.DeliveriesActionCreator;
import co.normelia.android.stores.DeliveryStore;
import co.normelia.android.stores.TenantsStore;
import co.normelia.android.utils.ApiCalls;
import co.normelia.android.utils.DataManager;
import co.normelia.android.utils.NullApiCalls;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<PersistService> persistServiceProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ApiCalls> apiCallsProvider;

  private final Provider<NullApiCalls> nullApiCallsProvider;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<DeliveriesActionCreator> deliveriesActionCreatorProvider;

  private final Provider<TenantsStore> tenantsStoreProvider;

  private final Provider<DeliveryStore> deliveryStoreProvider;

  public BaseActivity_MembersInjector(
      Provider<PersistService> persistServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ApiCalls> apiCallsProvider,
      Provider<NullApiCalls> nullApiCallsProvider,
      Provider<DataManager> dataManagerProvider,
      Provider<Gson> gsonProvider,
      Provider<DeliveriesActionCreator> deliveriesActionCreatorProvider,
      Provider<TenantsStore> tenantsStoreProvider,
      Provider<DeliveryStore> deliveryStoreProvider) {
    this.persistServiceProvider = persistServiceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.apiCallsProvider = apiCallsProvider;
    this.nullApiCallsProvider = nullApiCallsProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.gsonProvider = gsonProvider;
    this.deliveriesActionCreatorProvider = deliveriesActionCreatorProvider;
    this.tenantsStoreProvider = tenantsStoreProvider;
    this.deliveryStoreProvider = deliveryStoreProvider;
  }

  /**
   * Static factory with the same nine providers in the same order as the constructor.
   */
  public static MembersInjector<BaseActivity> create(
      Provider<PersistService> persistServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ApiCalls> apiCallsProvider,
      Provider<NullApiCalls> nullApiCallsProvider,
      Provider<DataManager> dataManagerProvider,
      Provider<Gson> gsonProvider,
      Provider<DeliveriesActionCreator> deliveriesActionCreatorProvider,
      Provider<TenantsStore> tenantsStoreProvider,
      Provider<DeliveryStore> deliveryStoreProvider) {
    return new BaseActivity_MembersInjector(persistServiceProvider, sharedPreferencesProvider, apiCallsProvider, nullApiCallsProvider, dataManagerProvider, gsonProvider, deliveriesActionCreatorProvider, tenantsStoreProvider, deliveryStoreProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    injectPersistService(instance, persistServiceProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectApiCalls(instance, apiCallsProvider.get());
    injectNullApiCalls(instance, nullApiCallsProvider.get());
    injectDataManager(instance, dataManagerProvider.get());
    injectGson(instance, gsonProvider.get());
    injectDeliveriesActionCreator(instance, deliveriesActionCreatorProvider.get());
    injectTenantsStore(instance, tenantsStoreProvider.get());
    injectDeliveryStore(instance, deliveryStoreProvider.get());
  }

  /**
   * Each static injector sets a single field and can be called alone, without fetching the other
   * values.
   */
  public static void injectPersistService(BaseActivity instance,
      PersistService persistService) {
    instance.persistService = persistService;
  }

  public static void injectSharedPreferences(BaseActivity instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectApiCalls(BaseActivity instance, ApiCalls apiCalls) {
    instance.apiCalls = apiCalls;
  }

  public static void injectNullApiCalls(BaseActivity instance, NullApiCalls nullApiCalls) {
    instance.nullApiCalls = nullApiCalls;
  }

  public static void injectDataManager(BaseActivity instance, DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectGson(BaseActivity instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectDeliveriesActionCreator(BaseActivity instance,
      DeliveriesActionCreator deliveriesActionCreator) {
    instance.deliveriesActionCreator = deliveriesActionCreator;
  }

  public static void injectTenantsStore(BaseActivity instance, TenantsStore tenantsStore) {
    instance.tenantsStore = tenantsStore;
  }

  public static void injectDeliveryStore(BaseActivity instance, DeliveryStore deliveryStore) {
    instance.deliveryStore = deliveryStore;
  }
}
