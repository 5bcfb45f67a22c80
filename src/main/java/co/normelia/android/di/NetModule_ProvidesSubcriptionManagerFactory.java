/*
 * Wraps NetModule.providesSubcriptionManager as a Factory and rejects a null result with a
 * NullPointerException.
 */
package co.normelia.android.di;

import com.jalsato.rxflux.util.SubscriptionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetModule_ProvidesSubcriptionManagerFactory implements Factory<SubscriptionManager> {
  private final NetModule module;

  public NetModule_ProvidesSubcriptionManagerFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public SubscriptionManager get() {
    // Needs the NormeLiaApplication instance to exist. Each call reads it again unless a caching
    // wrapper sits in front, as in the component.
    return Preconditions.checkNotNull(
        module.providesSubcriptionManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SubscriptionManager> create(NetModule module) {
    return new NetModule_ProvidesSubcriptionManagerFactory(module);
  }

  public static SubscriptionManager proxyProvidesSubcriptionManager(NetModule instance) {
    return instance.providesSubcriptionManager();
  }
}
