/*
 * Builds the app's object graph. The Builder collects an AppModule, a NetModule and a
 * NullNetModule, and build() refuses to go on unless all three are set. The constructor then runs
 * initialize(), which wires each provider from the providers it depends on, so the order of
 * assignments matters. Every Provider field is wrapped in DoubleCheck, so each one creates its
 * object once and hands out that same instance afterwards. The stores therefore share one
 * Dispatcher, and the action creators share one SubscriptionManager. The three inject methods fill
 * the fields of a BaseActivity, CustomViewHolder or PushNotificationIntentService from these
 * shared providers.
 */
package co.normelia.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import co.normelia.android.actions.DeliveriesActionCreator;
import co.normelia.android.actions.DeliveriesActionCreator_Factory;
import co.normelia.android.actions.DeliveriesActionCreator_MembersInjector;
import co.normelia.android.actions.EventsActionCreator;
import co.normelia.android.actions.EventsActionCreator_Factory;
import co.normelia.android.actions.EventsActionCreator_MembersInjector;
import co.normelia.android.actions.GatesActionCreator;
import co.normelia.android.actions.GatesActionCreator_Factory;
import co.normelia.android.actions.GatesActionCreator_MembersInjector;
import co.normelia.android.actions.SessionActionCreator;
import co.normelia.android.actions.SessionActionCreator_Factory;
import co.normelia.android.actions.SessionActionCreator_MembersInjector;
import co.normelia.android.actions.TenantsActionCreator;
import co.normelia.android.actions.TenantsActionCreator_Factory;
import co.normelia.android.actions.TenantsActionCreator_MembersInjector;
import co.normelia.android.activities.BaseActivity;
import co.normelia.android.activities.BaseActivity_MembersInjector;
import co.normelia.android.storage.NormeLiaStorage;
import co.normelia.android.storage.NormeLiaStorage_Factory;
import co.normelia.android.storage.NormeLiaStorage_MembersInjector;
import co.normelia.android.stores.DeliveryStore;
import co.normelia.android.stores.DeliveryStore_Factory;
import co.normelia.android.stores.GatesStore;
import co.normelia.android.stores.GatesStore_Factory;
import co.normelia.android.stores.SessionStore;
import co.normelia.android.stores.SessionStore_Factory;
import co.normelia.android.stores.TenantsStore;
import co.normelia.android.stores.TenantsStore_Factory;
import co.normelia.android.utils.ApiCalls;
import co.normelia.android.utils.DataManager;
import co.normelia.android.utils.DataManager_Factory;
import co.normelia.android.utils.DataManager_MembersInjector;
import co.normelia.android.utils.NullApiCalls;
import co.normelia.android.viewHolders.CustomViewHolder;
import co.normelia.android.viewHolders.CustomViewHolder_MembersInjector;

import com.google.gson.Gson;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerNetComponent implements NetComponent {
  private Provider<Context> providesContextProvider;

  private Provider<SharedPreferences> providesSharePreferencesProvider;

  private MembersInjector<PersistService> persistServiceMembersInjector;

  private Provider<PersistService> persistServiceProvider;

  private Provider<Application> providesApplicationProvider;

  private Provider<Cache> provideOkHttpCacheProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<ApiCalls> provideApiUtilsProvider;

  /**
   * NullApiCalls from NullNetModule, built on provideRetrofitProvider2. provideApiUtilsProvider
   * instead comes from NetModule's main Retrofit, and BaseActivity receives both.
   */
  private Provider<NullApiCalls> provideApiUtilsProvider2;

  private Provider<Dispatcher> providesDispatcherProvider;

  private Provider<SessionStore> sessionStoreProvider;

  private MembersInjector<DataManager> dataManagerMembersInjector;

  private Provider<DataManager> dataManagerProvider;

  private MembersInjector<NormeLiaStorage> normeLiaStorageMembersInjector;

  private Provider<NormeLiaStorage> normeLiaStorageProvider;

  /**
   * Gson from NullNetModule, used only to build provideRetrofitProvider2. The NetModule Gson in
   * provideGsonProvider feeds the main Retrofit, storage and the action creators.
   */
  private Provider<Gson> gsonProvider;

  private Provider<GatesStore> gatesStoreProvider;

  private MembersInjector<DeliveriesActionCreator> deliveriesActionCreatorMembersInjector;

  private Provider<SubscriptionManager> providesSubcriptionManagerProvider;

  private Provider<DeliveriesActionCreator> deliveriesActionCreatorProvider;

  private MembersInjector<GatesActionCreator> gatesActionCreatorMembersInjector;

  private Provider<GatesActionCreator> gatesActionCreatorProvider;

  private MembersInjector<TenantsActionCreator> tenantsActionCreatorMembersInjector;

  private Provider<TenantsActionCreator> tenantsActionCreatorProvider;

  private MembersInjector<SessionActionCreator> sessionActionCreatorMembersInjector;

  private Provider<SessionActionCreator> sessionActionCreatorProvider;

  private Provider<Gson> provideGsonProvider;

  /**
   * Second Retrofit, built with NullNetModule's Gson but the same OkHttpClient as
   * provideRetrofitProvider, so both share one client and its cache.
   */
  private Provider<Retrofit> provideRetrofitProvider2;

  private MembersInjector<BaseActivity> baseActivityMembersInjector;

  private Provider<TenantsStore> tenantsStoreProvider;

  private Provider<DeliveryStore> deliveryStoreProvider;

  private MembersInjector<EventsActionCreator> eventsActionCreatorMembersInjector;

  private Provider<EventsActionCreator> eventsActionCreatorProvider;

  private MembersInjector<CustomViewHolder> customViewHolderMembersInjector;

  private MembersInjector<PushNotificationIntentService> pushNotificationIntentServiceMembersInjector;

  /**
   * The assert only runs with assertions enabled. build() is the only caller and has already
   * checked that every module is set.
   */
  private DaggerNetComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each create call reads fields assigned on earlier lines, so a provider must be assigned before
   * any line that passes it. A field passed too early would still be null at that point.
   */
  private void initialize(final Builder builder) {

    this.providesContextProvider = DoubleCheck.provider(AppModule_ProvidesContextFactory.create(builder.appModule));

    this.providesSharePreferencesProvider = DoubleCheck.provider(AppModule_ProvidesSharePreferencesFactory.create(builder.appModule, providesContextProvider));

    // The member injector is kept separately because PersistService_Factory applies it to each new
    // PersistService. Under DoubleCheck that happens only once.
    this.persistServiceMembersInjector = PersistService_MembersInjector.create(providesSharePreferencesProvider);

    this.persistServiceProvider = DoubleCheck.provider(PersistService_Factory.create(persistServiceMembersInjector));

    this.providesApplicationProvider = DoubleCheck.provider(AppModule_ProvidesApplicationFactory.create(builder.appModule));

    // The chain runs Application, then the OkHttp cache, then the OkHttpClient. Each step reuses
    // the single instance of the one before.
    this.provideOkHttpCacheProvider = DoubleCheck.provider(NetModule_ProvideOkHttpCacheFactory.create(builder.netModule, providesApplicationProvider));

    this.provideOkHttpClientProvider = DoubleCheck.provider(NetModule_ProvideOkHttpClientFactory.create(builder.netModule, provideOkHttpCacheProvider));

    // Assigned here, ahead of its declaration order, because the Retrofit on the next line needs
    // it.
    this.provideGsonProvider = DoubleCheck.provider(NetModule_ProvideGsonFactory.create(builder.netModule));

    this.provideRetrofitProvider = DoubleCheck.provider(NetModule_ProvideRetrofitFactory.create(builder.netModule, provideGsonProvider, provideOkHttpClientProvider));

    this.provideApiUtilsProvider = DoubleCheck.provider(NetModule_ProvideApiUtilsFactory.create(builder.netModule, provideRetrofitProvider));

    this.gsonProvider = DoubleCheck.provider(NullNetModule_GsonFactory.create(builder.nullNetModule));

    this.provideRetrofitProvider2 = DoubleCheck.provider(NullNetModule_ProvideRetrofitFactory.create(builder.nullNetModule, gsonProvider, provideOkHttpClientProvider));

    this.provideApiUtilsProvider2 = DoubleCheck.provider(NullNetModule_ProvideApiUtilsFactory.create(builder.nullNetModule, provideRetrofitProvider2));

    this.providesDispatcherProvider = DoubleCheck.provider(NetModule_ProvidesDispatcherFactory.create(builder.netModule));

    // SessionStore gets no field injection. Its only dependency is the shared Dispatcher, passed
    // to its factory.
    this.sessionStoreProvider = DoubleCheck.provider(SessionStore_Factory.create(MembersInjectors.<SessionStore>noOp(), providesDispatcherProvider));

    // DataManager's fields come from the shared Context, the NetModule ApiCalls and the shared
    // SessionStore.
    this.dataManagerMembersInjector = DataManager_MembersInjector.create(providesContextProvider, provideApiUtilsProvider, sessionStoreProvider);

    this.dataManagerProvider = DoubleCheck.provider(DataManager_Factory.create(dataManagerMembersInjector));

    this.normeLiaStorageMembersInjector = NormeLiaStorage_MembersInjector.create(providesContextProvider, provideGsonProvider);

    this.normeLiaStorageProvider = DoubleCheck.provider(NormeLiaStorage_Factory.create(normeLiaStorageMembersInjector));

    this.gatesStoreProvider = DoubleCheck.provider(GatesStore_Factory.create(MembersInjectors.<GatesStore>noOp(), providesDispatcherProvider));

    // DeliveriesActionCreator, GatesActionCreator, TenantsActionCreator, SessionActionCreator and
    // EventsActionCreator all receive these same seven field providers. They also get the
    // Dispatcher and SubscriptionManager through their factories.
    this.deliveriesActionCreatorMembersInjector = DeliveriesActionCreator_MembersInjector.create(provideApiUtilsProvider, normeLiaStorageProvider, providesContextProvider, provideGsonProvider, gatesStoreProvider, sessionStoreProvider, providesSharePreferencesProvider);

    // Must be assigned before deliveriesActionCreatorProvider on the next line, which passes it to
    // the factory.
    this.providesSubcriptionManagerProvider = DoubleCheck.provider(NetModule_ProvidesSubcriptionManagerFactory.create(builder.netModule));

    this.deliveriesActionCreatorProvider = DoubleCheck.provider(DeliveriesActionCreator_Factory.create(deliveriesActionCreatorMembersInjector, providesDispatcherProvider, providesSubcriptionManagerProvider));

    this.gatesActionCreatorMembersInjector = GatesActionCreator_MembersInjector.create(provideApiUtilsProvider, normeLiaStorageProvider, providesContextProvider, provideGsonProvider, gatesStoreProvider, sessionStoreProvider, providesSharePreferencesProvider);

    this.gatesActionCreatorProvider = DoubleCheck.provider(GatesActionCreator_Factory.create(gatesActionCreatorMembersInjector, providesDispatcherProvider, providesSubcriptionManagerProvider));

    this.tenantsActionCreatorMembersInjector = TenantsActionCreator_MembersInjector.create(provideApiUtilsProvider, normeLiaStorageProvider, providesContextProvider, provideGsonProvider, gatesStoreProvider, sessionStoreProvider, providesSharePreferencesProvider);

    this.tenantsActionCreatorProvider = DoubleCheck.provider(TenantsActionCreator_Factory.create(tenantsActionCreatorMembersInjector, providesDispatcherProvider, providesSubcriptionManagerProvider));

    this.sessionActionCreatorMembersInjector = SessionActionCreator_MembersInjector.create(provideApiUtilsProvider, normeLiaStorageProvider, providesContextProvider, provideGsonProvider, gatesStoreProvider, sessionStoreProvider, providesSharePreferencesProvider);

    this.sessionActionCreatorProvider = DoubleCheck.provider(SessionActionCreator_Factory.create(sessionActionCreatorMembersInjector, providesDispatcherProvider, providesSubcriptionManagerProvider));

    this.tenantsStoreProvider = DoubleCheck.provider(TenantsStore_Factory.create(MembersInjectors.<TenantsStore>noOp(), providesDispatcherProvider));

    this.deliveryStoreProvider = DoubleCheck.provider(DeliveryStore_Factory.create(MembersInjectors.<DeliveryStore>noOp(), providesDispatcherProvider));

    // BaseActivity is the only injection target given both the ApiCalls and the NullApiCalls
    // providers, and it also gets three of the action creators and three of the stores.
    this.baseActivityMembersInjector = BaseActivity_MembersInjector.create(persistServiceProvider, providesSharePreferencesProvider, provideApiUtilsProvider, provideApiUtilsProvider2, dataManagerProvider, normeLiaStorageProvider, provideGsonProvider, deliveriesActionCreatorProvider, gatesActionCreatorProvider, tenantsActionCreatorProvider, gatesStoreProvider, tenantsStoreProvider, deliveryStoreProvider);

    this.eventsActionCreatorMembersInjector = EventsActionCreator_MembersInjector.create(provideApiUtilsProvider, normeLiaStorageProvider, providesContextProvider, provideGsonProvider, gatesStoreProvider, sessionStoreProvider, providesSharePreferencesProvider);

    // Only CustomViewHolder uses this provider. In the same way, sessionActionCreatorProvider is
    // used only by PushNotificationIntentService.
    this.eventsActionCreatorProvider = DoubleCheck.provider(EventsActionCreator_Factory.create(eventsActionCreatorMembersInjector, providesDispatcherProvider, providesSubcriptionManagerProvider));

    this.customViewHolderMembersInjector = CustomViewHolder_MembersInjector.create(sessionStoreProvider, dataManagerProvider, normeLiaStorageProvider, eventsActionCreatorProvider);

    this.pushNotificationIntentServiceMembersInjector = PushNotificationIntentService_MembersInjector.create(normeLiaStorageProvider, sessionActionCreatorProvider);
  }

  @Override
  public void inject(BaseActivity activity) {
    // Field injection runs on every call. Because the providers are DoubleCheck-wrapped, each new
    // activity receives the same shared instances.
    baseActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(CustomViewHolder upcomingAdapter) {
    customViewHolderMembersInjector.injectMembers(upcomingAdapter);
  }

  @Override
  public void inject(PushNotificationIntentService pushNotificationHandlerReceiver) {
    pushNotificationIntentServiceMembersInjector.injectMembers(pushNotificationHandlerReceiver);
  }

  public static final class Builder {
    private AppModule appModule;

    private NetModule netModule;

    private NullNetModule nullNetModule;

    private Builder() {
    }

    /**
     * Each missing module raises IllegalStateException naming that module's class, and the checks
     * run in order, so only the first missing module is reported.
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
      // checkNotNull throws at the setter, so a null module fails here rather than later in
      // build().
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
