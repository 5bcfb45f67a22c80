package co.normelia.android;

import co.normelia.android.utils.ApiCalls;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Builds ApiCalls from the Retrofit taken from the provider at the time get() is called.
 */
public final class NetModule_ProvideApiUtilsFactory implements Factory<ApiCalls> {
  private final NetModule module;

  private final Provider<Retrofit> refrofitProvider;

  public NetModule_ProvideApiUtilsFactory(
      NetModule module,
      Provider<Retrofit> refrofitProvider) {  
    assert module != null;
    this.module = module;
    assert refrofitProvider != null;
    this.refrofitProvider = refrofitProvider;
  }

  @Override
  public ApiCalls get() {  
    // The module method must not return null; null fails here with the message given.
    return Preconditions.checkNotNull(
        module.provideApiUtils(refrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiCalls> create(
      NetModule module,
      Provider<Retrofit> refrofitProvider) {  
    return new NetModule_ProvideApiUtilsFactory(module, refrofitProvider);
  }
}
