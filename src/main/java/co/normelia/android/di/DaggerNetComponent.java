/*
 * Wires the app's object graph and fills a BaseActivity's fields from it. It keeps one memoized
 * provider per binding, built from the three module instances handed to its Builder. initialize
 * creates these providers in dependency order. DoubleCheck wraps each one, so the first get()
 * builds the object and later calls return that same instance for the component's lifetime.
 * Nothing is constructed until inject asks for it. There are two Retrofit chains, NetModule's
 * ending in ApiCalls and NullNetModule's ending in NullApiCalls, and both share the one
 * OkHttpClient.
 */
package co.normelia.android.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import co.normelia.android.PersistService;
import co.normelia.android.PersistService_Factory;
import co.normelia.android.actions.DeliveriesActionCreator;
import co.normelia.android.actions.DeliveriesActionCreator_Factory;
import co.normelia.android.activities.BaseActivity;
import co.normelia.android.activities.BaseActivity_MembersInjector;
import co.normelia.android.stores.DeliveryStore;
import co.normelia.android.stores.DeliveryStore_Factory;
import co.normelia.android.stores.SessionStore;
import co.normelia.android.stores.SessionStore_Factory;
import co.normelia.android.stores.TenantsStore;
import co.normelia.android.stores.TenantsStore_Factory;
import co.normelia.android.utils.ApiCalls;
import co.normelia.android.utils.DataManager;
import co.normelia.android.utils.DataManager_Factory;
import co.normelia.android.utils.NullApiCalls;

import com.google.gson.Gson;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings("unused")
public final class DaggerNetComponent implements NetComponent {
  private Provider<Context> providesContextProvider;

  private Provider<SharedPreferences> providesSharePreferencesProvider;

  private Provider<PersistService> persistServiceProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<Application> providesApplicationProvider;

  private Provider<Cache> provideOkHttpCacheProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<ApiCalls> provideApiUtilsProvider;

  private Provider<Gson> gsonProvider;

  private Provider<Retrofit> provideRetrofitProvider2;

  private Provider<NullApiCalls> provideApiUtilsProvider2;

  private Provider<Dispatcher> providesDispatcherProvider;

  private Provider<SessionStore> sessionStoreProvider;

  private Provider<DataManager> dataManagerProvider;

  private Provider<SubscriptionManager> providesSubcriptionManagerProvider;

  private Provider<DeliveriesActionCreator> deliveriesActionCreatorProvider;

  private Provider<TenantsStore> tenantsStoreProvider;

  private Provider<DeliveryStore> deliveryStoreProvider;

  /**
   * Private, so instances come only from Builder.build, which has already checked that all three
   * modules are set.
   */
  private DaggerNetComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each create call captures the provider fields as they are at that moment.
   * Swapping the first two assignments, for example, would pass a null providesContextProvider to
   * the SharedPreferences factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.providesContextProvider =
        DoubleCheck.provider(AppModule_ProvidesContextFactory.create(builder.appModule));

    this.providesSharePreferencesProvider =
        DoubleCheck.provider(
            AppModule_ProvidesSharePreferencesFactory.create(
                builder.appModule, providesContextProvider));

    this.persistServiceProvider = DoubleCheck.provider(PersistService_Factory.create(providesSharePreferencesProvider));

    this.provideGsonProvider = DoubleCheck.provider(NetModule_ProvideGsonFactory.create(builder.netModule));

    this.providesApplicationProvider = DoubleCheck.provider(AppModule_ProvidesApplicationFactory.create(builder.appModule));

    this.provideOkHttpCacheProvider =
        DoubleCheck.provider(
            NetModule_ProvideOkHttpCacheFactory.create(
                builder.netModule, providesApplicationProvider));

    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            NetModule_ProvideOkHttpClientFactory.create(builder.netModule, provideOkHttpCacheProvider));

    // NetModule's Retrofit combines NetModule's Gson with the shared client.
    this.provideRetrofitProvider =
        DoubleCheck.provider(
            NetModule_ProvideRetrofitFactory.create(
                builder.netModule, provideGsonProvider, provideOkHttpClientProvider));

    this.provideApiUtilsProvider =
        DoubleCheck.provider(
            NetModule_ProvideApiUtilsFactory.create(builder.netModule, provideRetrofitProvider));

    this.gsonProvider = DoubleCheck.provider(NullNetModule_GsonFactory.create(builder.nullNetModule));

    // The second chain takes NullNetModule's own Gson but reuses provideOkHttpClientProvider, so
    // both Retrofit instances share one cache, TLS setup, interceptor list and set of timeouts.
    this.provideRetrofitProvider2 =
        DoubleCheck.provider(
            NullNetModule_ProvideRetrofitFactory.create(
                builder.nullNetModule, gsonProvider, provideOkHttpClientProvider));

    this.provideApiUtilsProvider2 =
        DoubleCheck.provider(
            NullNetModule_ProvideApiUtilsFactory.create(
                builder.nullNetModule, provideRetrofitProvider2));

    this.providesDispatcherProvider =
        DoubleCheck.provider(NetModule_ProvidesDispatcherFactory.create(builder.netModule));

    this.sessionStoreProvider =
        DoubleCheck.provider(SessionStore_Factory.create(providesDispatcherProvider));

    // DataManager receives the NetModule ApiCalls, not NullApiCalls.
    this.dataManagerProvider =
        DoubleCheck.provider(
            DataManager_Factory.create(
                providesContextProvider, provideApiUtilsProvider, sessionStoreProvider));

    this.providesSubcriptionManagerProvider =
        DoubleCheck.provider(NetModule_ProvidesSubcriptionManagerFactory.create(builder.netModule));

    this.deliveriesActionCreatorProvider =
        DoubleCheck.provider(
                DeliveriesActionCreator_Factory.create(
                    providesDispatcherProvider,
                    providesSubcriptionManagerProvider,
                    provideApiUtilsProvider,
                    providesContextProvider,
                    provideGsonProvider,
                    sessionStoreProvider));

    this.tenantsStoreProvider =
        DoubleCheck.provider(TenantsStore_Factory.create(providesDispatcherProvider));

    this.deliveryStoreProvider =
        DoubleCheck.provider(DeliveryStore_Factory.create(providesDispatcherProvider));
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectPersistService(instance, persistServiceProvider.get());
    BaseActivity_MembersInjector.injectSharedPreferences(instance, providesSharePreferencesProvider.get());
    BaseActivity_MembersInjector.injectApiCalls(instance, provideApiUtilsProvider.get());
    BaseActivity_MembersInjector.injectNullApiCalls(instance, provideApiUtilsProvider2.get());
    BaseActivity_MembersInjector.injectDataManager(instance, dataManagerProvider.get());
    BaseActivity_MembersInjector.injectGson(instance, provideGsonProvider.get());
    BaseActivity_MembersInjector.injectDeliveriesActionCreator(instance, deliveriesActionCreatorProvider.get());
    BaseActivity_MembersInjector.injectTenantsStore(instance, tenantsStoreProvider.get());
    BaseActivity_MembersInjector.injectDeliveryStore(instance, deliveryStoreProvider.get());
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;

    private NetModule netModule;

    private NullNetModule nullNetModule;

    private Builder() {}

    /**
     * All three modules are required. Omitting nullNetModule(...), for example, throws
     * IllegalStateException with "co.normelia.android.di.NullNetModule must be set".
     */
    public NetComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (netModule == null) {
        throw new IllegalStateException(NetModule.class.getCanonicalName() + " must be set");
      }
      if (nullNetModule == null) {
        throw new IllegalStateException(NullNetModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerNetComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // A null argument fails right here with a NullPointerException from checkNotNull. Calling
      // the setter again replaces the earlier module.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }

    public Builder nullNetModule(NullNetModule nullNetModule) {
      this.nullNetModule = Preconditions.checkNotNull(nullNetModule);
      return this;
    }
  }
}
