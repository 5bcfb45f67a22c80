/*
 * Adapts NullNetModule.provideApiUtils to a Factory that builds the NullApiCalls proxy from the
 * named Retrofit.
 */
package co.normelia.android.di;

import co.normelia.android.utils.NullApiCalls;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NullNetModule_ProvideApiUtilsFactory implements Factory<NullApiCalls> {
  private final NullNetModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NullNetModule_ProvideApiUtilsFactory(
      NullNetModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Creates a new proxy on each call; the component's DoubleCheck wrapper keeps one. A null result
   * throws NullPointerException.
   */
  @Override
  public NullApiCalls get() {
    return Preconditions.checkNotNull(
        module.provideApiUtils(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NullApiCalls> create(
      NullNetModule module, Provider<Retrofit> retrofitProvider) {
    return new NullNetModule_ProvideApiUtilsFactory(module, retrofitProvider);
  }

  /**
   * Calls the module directly, skipping the provider and the null check.
   */
  public static NullApiCalls proxyProvideApiUtils(NullNetModule instance, Retrofit retrofit) {
    return instance.provideApiUtils(retrofit);
  }
}
