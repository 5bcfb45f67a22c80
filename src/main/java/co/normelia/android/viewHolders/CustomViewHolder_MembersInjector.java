/*
 * Copies one instance from each of four providers into a CustomViewHolder's injected fields. The
 * constructor and create keep the providers. injectMembers fills all four fields in one call,
 * while each static inject method fills one field from the provider passed to it. Every get() call
 * happens at injection time, so a holder keeps whatever the provider returned then.
 */
package co.normelia.android.viewHolders;

import co.normelia.android.actions.EventsActionCreator;
import co.normelia.android.storage.NormeLiaStorage;
import co.normelia.android.stores.SessionStore;
import co.normelia.android.utils.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CustomViewHolder_MembersInjector implements MembersInjector<CustomViewHolder> {
  private final Provider<SessionStore> sessionStoreProvider;
  private final Provider<DataManager> apiServiceProvider;
  private final Provider<NormeLiaStorage> normeLiaStorageProvider;
  private final Provider<EventsActionCreator> eventsActionCreatorProvider;

  public CustomViewHolder_MembersInjector(Provider<SessionStore> sessionStoreProvider, Provider<DataManager> apiServiceProvider, Provider<NormeLiaStorage> normeLiaStorageProvider, Provider<EventsActionCreator> eventsActionCreatorProvider) {  
    // These asserts check the providers only when Java assertions are enabled; otherwise a null
    // provider is stored and throws NullPointerException at the first injection.
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
    assert normeLiaStorageProvider != null;
    this.normeLiaStorageProvider = normeLiaStorageProvider;
    assert eventsActionCreatorProvider != null;
    this.eventsActionCreatorProvider = eventsActionCreatorProvider;
  }

  public static MembersInjector<CustomViewHolder> create(Provider<SessionStore> sessionStoreProvider, Provider<DataManager> apiServiceProvider, Provider<NormeLiaStorage> normeLiaStorageProvider, Provider<EventsActionCreator> eventsActionCreatorProvider) {  
      return new CustomViewHolder_MembersInjector(sessionStoreProvider, apiServiceProvider, normeLiaStorageProvider, eventsActionCreatorProvider);
  }

  @Override
  public void injectMembers(CustomViewHolder instance) {  
    // A null holder is rejected up front with an explicit message instead of failing at the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.sessionStore = sessionStoreProvider.get();
    instance.apiService = apiServiceProvider.get();
    instance.normeLiaStorage = normeLiaStorageProvider.get();
    instance.eventsActionCreator = eventsActionCreatorProvider.get();
  }

  /**
   * The single-field setters take their provider on each call and do no null check, so a null
   * instance throws NullPointerException at the field write.
   */
  public static void injectSessionStore(CustomViewHolder instance, Provider<SessionStore> sessionStoreProvider) {  
    instance.sessionStore = sessionStoreProvider.get();
  }

  public static void injectApiService(CustomViewHolder instance, Provider<DataManager> apiServiceProvider) {  
    instance.apiService = apiServiceProvider.get();
  }

  public static void injectNormeLiaStorage(CustomViewHolder instance, Provider<NormeLiaStorage> normeLiaStorageProvider) {  
    instance.normeLiaStorage = normeLiaStorageProvider.get();
  }

  public static void injectEventsActionCreator(CustomViewHolder instance, Provider<EventsActionCreator> eventsActionCreatorProvider) {  
    instance.eventsActionCreator = eventsActionCreatorProvider.get();
  }
}
