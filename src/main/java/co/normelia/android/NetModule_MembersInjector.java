/*
 * Fills NetModule's mBaseUrl and hostSelectionInterceptor fields from two providers. injectMembers
 * sets both fields, while each static method sets just one field from the provider passed in.
 */
package co.normelia.android;

import co.normelia.android.utils.HostSelectionInterceptor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NetModule_MembersInjector implements MembersInjector<NetModule> {
  private final Provider<String> mBaseUrlProvider;

  private final Provider<HostSelectionInterceptor> hostSelectionInterceptorProvider;

  public NetModule_MembersInjector(
      Provider<String> mBaseUrlProvider,
      Provider<HostSelectionInterceptor> hostSelectionInterceptorProvider) {
    assert mBaseUrlProvider != null;
    this.mBaseUrlProvider = mBaseUrlProvider;
    assert hostSelectionInterceptorProvider != null;
    this.hostSelectionInterceptorProvider = hostSelectionInterceptorProvider;
  }

  public static MembersInjector<NetModule> create(
      Provider<String> mBaseUrlProvider,
      Provider<HostSelectionInterceptor> hostSelectionInterceptorProvider) {
    return new NetModule_MembersInjector(mBaseUrlProvider, hostSelectionInterceptorProvider);
  }

  @Override
  public void injectMembers(NetModule instance) {
    // This explicit check throws even when assertions are off, unlike the asserts in the
    // constructor.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again. Whether the same objects come back depends on how those
    // providers are scoped.
    instance.mBaseUrl = mBaseUrlProvider.get();
    instance.hostSelectionInterceptor = hostSelectionInterceptorProvider.get();
  }

  /**
   * Unlike injectMembers, the static methods do not check instance for null, so a null instance
   * fails on the field assignment.
   */
  public static void injectMBaseUrl(NetModule instance, Provider<String> mBaseUrlProvider) {
    instance.mBaseUrl = mBaseUrlProvider.get();
  }

  public static void injectHostSelectionInterceptor(
      NetModule instance, Provider<HostSelectionInterceptor> hostSelectionInterceptorProvider) {
    instance.hostSelectionInterceptor = hostSelectionInterceptorProvider.get();
  }
}
