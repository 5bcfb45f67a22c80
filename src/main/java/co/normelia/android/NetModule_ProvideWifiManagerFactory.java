/*
 * Adapts NetModule.provideWifiManager into a Factory. Each get() calls the module again, and a
 * null WifiManager is rejected with NullPointerException.
 */
package co.normelia.android;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetModule_ProvideWifiManagerFactory implements Factory<WifiManager> {
  private final NetModule module;

  public NetModule_ProvideWifiManagerFactory(
      NetModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public WifiManager get() {  
    return Preconditions.checkNotNull(
        module.provideWifiManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WifiManager> create(
      NetModule module) {  
    return new NetModule_ProvideWifiManagerFactory(module);
  }
}
