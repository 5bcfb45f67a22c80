/*
 * Fills the dependency fields of a GateActivity from fourteen providers, as a Dagger
 * MembersInjector. The providers are handed in once, through create or the constructor, and kept
 * for the injector's life. Each injectMembers call then asks every provider for a value and writes
 * it straight into the matching activity field. The injector holds no state beyond its providers,
 * so one instance can fill any number of activities. A static helper sets only the adapter field,
 * from a provider the caller passes in.
 */
package co.normelia.android.activities;

import android.content.SharedPreferences;

import co.normelia.android.PersistService;
import co.normelia.android.actions.DeliveriesActionCreator;
import co.normelia.android.actions.GatesActionCreator;
import co.normelia.android.actions.TenantsActionCreator;
import co.normelia.android.adapters.StoryAdapter;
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

public final class GateActivity_MembersInjector implements MembersInjector<GateActivity> {
  /**
   * Each provider matches one activity field of the same stem. The provider is kept rather than
   * its value, so every injection asks for a value anew.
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
   * Feeds the adapter field in injectMembers. injectAdapter does not use this field and takes its
   * own provider instead.
   */
  private final Provider<StoryAdapter> adapterProvider;

  public GateActivity_MembersInjector(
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
      Provider<DeliveryStore> deliveryStoreProvider,
      Provider<StoryAdapter> adapterProvider) {
    // These null checks run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored and only surfaces as a NullPointerException when injectMembers calls get on it.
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
    assert adapterProvider != null;
    this.adapterProvider = adapterProvider;
  }

  /**
   * Static factory that returns the injector typed as MembersInjector, so callers depend only on
   * the interface. It adds no checks of its own.
   */
  public static MembersInjector<GateActivity> create(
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
      Provider<DeliveryStore> deliveryStoreProvider,
      Provider<StoryAdapter> adapterProvider) {
    return new GateActivity_MembersInjector(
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
        deliveryStoreProvider,
        adapterProvider);
  }

  /**
   * Writes all fourteen fields directly, so each target field must be non-private and visible from
   * this package. A field renamed or made private in GateActivity breaks compilation here.
   */
  @Override
  public void injectMembers(GateActivity instance) {
    // Rejects a null activity before any provider is asked, so a failed call touches no provider.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order, with one get per field. Whether get returns a new
    // object or a shared one depends on each provider's binding. If a get throws, the fields
    // before it stay set and the rest keep their old values.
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
    instance.deliveryStore = deliveryStoreProvider.get();
    instance.adapter = adapterProvider.get();
  }

  /**
   * Sets only the adapter field from the given provider. There is no null check on the activity,
   * so a null instance throws a NullPointerException on the assignment.
   */
  public static void injectAdapter(
      GateActivity instance, Provider<StoryAdapter> adapterProvider) {
    instance.adapter = adapterProvider.get();
  }
}
