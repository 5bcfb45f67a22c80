package co.normelia.android.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for the SharedPreferences binding of AppModule.
 */
public final class AppModule_ProvidesSharePreferencesFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesSharePreferencesFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return Preconditions.checkNotNull(
        module.providesSharePreferences(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(AppModule module, Provider<Context> contextProvider) {
    return new AppModule_ProvidesSharePreferencesFactory(module, contextProvider);
  }

  public static SharedPreferences proxyProvidesSharePreferences(AppModule instance, Context context) {
    return instance.providesSharePreferences(context);
  }
}
