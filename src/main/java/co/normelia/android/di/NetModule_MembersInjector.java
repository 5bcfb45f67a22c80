/*
 * Sets a NetModule's two @Inject fields, the base URL and the host selection interceptor, from
 * providers, overwriting what the constructor stored.
 */
package co.normelia.android.di;

import co.normelia.android.utils.HostSelectionInterceptor;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class NetModule_MembersInjector implements MembersInjector<NetModule> {
  private final Provider<String> mBaseUrlProvider;

  private final Provider<HostSelectionInterceptor> hostSelectionInterceptorProvider;

  public NetModule_MembersInjector(
      Provider<String> mBaseUrlProvider,
      Provider<HostSelectionInterceptor> hostSelectionInterceptorProvider) {
    this.mBaseUrlProvider = mBaseUrlProvider;
    this.hostSelectionInterceptorProvider = hostSelectionInterceptorProvider;
  }

  public static MembersInjector<NetModule> create(
      Provider<String> mBaseUrlProvider,
      Provider<HostSelectionInterceptor> hostSelectionInterceptorProvider) {
    return new NetModule_MembersInjector(mBaseUrlProvider, hostSelectionInterceptorProvider);
  }

  /**
   * Each provider is asked once per call. A change to mBaseUrl after the singleton Retrofit exists
   * has no effect on that Retrofit, because provideRetrofit read the URL when it was built.
   */
  @Override
  public void injectMembers(NetModule instance) {
    injectMBaseUrl(instance, mBaseUrlProvider.get());
    injectHostSelectionInterceptor(instance, hostSelectionInterceptorProvider.get());
  }


  /**
   * Static and field-writing, so a value can be set without a provider. This relies on the fields
   * having package access within co.normelia.android.di.
   */
  public static void injectMBaseUrl(NetModule instance, String mBaseUrl) {
    instance.mBaseUrl = mBaseUrl;
  }

  public static void injectHostSelectionInterceptor(
      NetModule instance, HostSelectionInterceptor hostSelectionInterceptor) {
    instance.hostSelectionInterceptor = hostSelectionInterceptor;
  }
}
