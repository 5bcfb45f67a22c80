/*
 * Adapts NetModule.provideApiUtils into a Factory. Each get() takes a Retrofit from its provider
 * and builds an ApiCalls from it, and a null result raises NullPointerException.
 * DaggerNetComponent wraps this factory in DoubleCheck, so there get() runs only once.
 */
package co.normelia.android;

import co.normelia.android.utils.ApiCalls;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProvideApiUtilsFactory implements Factory<ApiCalls> {
  private final NetModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetModule_ProvideApiUtilsFactory(
      NetModule module,
      Provider<Retrofit> retrofitProvider) {  
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiCalls get() {  
    return Preconditions.checkNotNull(
        module.provideApiUtils(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiCalls> create(
      NetModule module,
      Provider<Retrofit> retrofitProvider) {  
    return new NetModule_ProvideApiUtilsFactory(module, retrofitProvider);
  }
}
