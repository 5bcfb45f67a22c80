/*
 * Sets a NullNetModule's base URL and host selection interceptor fields from providers, replacing
 * what its constructor stored.
 */
package co.normelia.android.di;

import co.normelia.android.utils.HostSelectionInterceptor;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class NullNetModule_MembersInjector implements MembersInjector<NullNetModule> {
  private final Provider<String> mBaseUrlProvider;

  private final Provider<HostSelectionInterceptor> hostSelectionInterceptorProvider;

  public NullNetModule_MembersInjector(
      Provider<String> mBaseUrlProvider,
      Provider<HostSelectionInterceptor> hostSelectionInterceptorProvider) {
    this.mBaseUrlProvider = mBaseUrlProvider;
    this.hostSelectionInterceptorProvider = hostSelectionInterceptorProvider;
  }

  public static MembersInjector<NullNetModule> create(
      Provider<String> mBaseUrlProvider,
      Provider<HostSelectionInterceptor> hostSelectionInterceptorProvider) {
    return new NullNetModule_MembersInjector(mBaseUrlProvider, hostSelectionInterceptorProvider);
  }

  /**
   * Reads both providers on every call. Since the named Retrofit is a singleton, changing mBaseUrl
   * after it is built does not change its base URL.
   */
  @Override
  public void injectMembers(NullNetModule instance) {
    injectMBaseUrl(instance, mBaseUrlProvider.get());
    injectHostSelectionInterceptor(instance, hostSelectionInterceptorProvider.get());
  }

  /**
   * Direct field writes that need the package-private access of NullNetModule's fields, usable
   * without any provider.
   */
  public static void injectMBaseUrl(NullNetModule instance, String mBaseUrl) {
    instance.mBaseUrl = mBaseUrl;
  }

  public static void injectHostSelectionInterceptor(
      NullNetModule instance, HostSelectionInterceptor hostSelectionInterceptor) {
    instance.hostSelectionInterceptor = hostSelectionInterceptor;
  }
}
