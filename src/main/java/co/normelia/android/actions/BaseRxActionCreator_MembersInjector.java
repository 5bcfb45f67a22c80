/*
 * Sets the four injected fields of a BaseRxActionCreator that already exists. injectMembers takes
 * one value from each provider per call. The static inject methods are also called by the subclass
 * factories and injectors, which all assign these same fields.
 */
package co.normelia.android.actions;

import android.content.Context;

import co.normelia.android.stores.SessionStore;
import co.normelia.android.utils.ApiCalls;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseRxActionCreator_MembersInjector implements MembersInjector<BaseRxActionCreator> {
  private final Provider<ApiCalls> apiCallsProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  public BaseRxActionCreator_MembersInjector(Provider<ApiCalls> apiCallsProvider, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<SessionStore> sessionStoreProvider) {
    this.apiCallsProvider = apiCallsProvider;
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  public static MembersInjector<BaseRxActionCreator> create(Provider<ApiCalls> apiCallsProvider, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<SessionStore> sessionStoreProvider) {
    return new BaseRxActionCreator_MembersInjector(apiCallsProvider, contextProvider, gsonProvider, sessionStoreProvider);
  }

  @Override
  public void injectMembers(BaseRxActionCreator instance) {
    // Each line sets one field and reads no other field, so the order of these four calls does not
    // change the result.
    injectApiCalls(instance, apiCallsProvider.get());
    injectContext(instance, contextProvider.get());
    injectGson(instance, gsonProvider.get());
    injectSessionStore(instance, sessionStoreProvider.get());
  }

  public static void injectApiCalls(BaseRxActionCreator instance,
      ApiCalls apiCalls) {
    // A direct assignment, which works because the field has package access and this class is in
    // the same package.
    instance.apiCalls = apiCalls;
  }

  public static void injectContext(BaseRxActionCreator instance, Context context) {
    instance.context = context;
  }

  public static void injectGson(BaseRxActionCreator instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectSessionStore(BaseRxActionCreator instance,
      SessionStore sessionStore) {
    instance.sessionStore = sessionStore;
  }
}
