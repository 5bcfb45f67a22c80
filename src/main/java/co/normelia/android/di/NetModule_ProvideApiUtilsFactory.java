/*
 * Adapts NetModule.provideApiUtils to a Factory: each get() pulls the Retrofit from its provider
 * and asks the module for the ApiCalls proxy.
 */
package co.normelia.android.di;

import co.normelia.android.utils.ApiCalls;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProvideApiUtilsFactory implements Factory<ApiCalls> {
  private final NetModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetModule_ProvideApiUtilsFactory(NetModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Not cached here; the component's DoubleCheck wrapper is what limits it to one proxy. A null
   * result throws NullPointerException with the message shown.
   */
  @Override
  public ApiCalls get() {
    return Preconditions.checkNotNull(
        module.provideApiUtils(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiCalls> create(NetModule module, Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideApiUtilsFactory(module, retrofitProvider);
  }

  /**
   * Calls the module directly, with no provider lookup and no null check.
   */
  public static ApiCalls proxyProvideApiUtils(NetModule instance, Retrofit retrofit) {
    return instance.provideApiUtils(retrofit);
  }
}
