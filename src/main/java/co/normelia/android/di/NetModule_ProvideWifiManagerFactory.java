/*
 * Wraps NetModule.provideWifiManager as a Factory and rejects a null result with a
 * NullPointerException.
 */
package co.normelia.android.di;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetModule_ProvideWifiManagerFactory implements Factory<WifiManager> {
  private final NetModule module;

  public NetModule_ProvideWifiManagerFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public WifiManager get() {
    // The module reads its context field, so this get() succeeds only after provideOkHttpCache has
    // run on the same module.
    return Preconditions.checkNotNull(
        module.provideWifiManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WifiManager> create(NetModule module) {
    return new NetModule_ProvideWifiManagerFactory(module);
  }

  public static WifiManager proxyProvideWifiManager(NetModule instance) {
    return instance.provideWifiManager();
  }
}
