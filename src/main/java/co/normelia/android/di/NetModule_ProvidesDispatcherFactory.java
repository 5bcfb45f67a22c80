/*
 * Wraps NetModule.providesDispatcher as a Factory and rejects a null result with a
 * NullPointerException.
 */
package co.normelia.android.di;

import com.jalsato.rxflux.dispatcher.Dispatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetModule_ProvidesDispatcherFactory implements Factory<Dispatcher> {
  private final NetModule module;

  public NetModule_ProvidesDispatcherFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public Dispatcher get() {
    // Every call goes through to NormeLiaApplication.getInstance(). The component's DoubleCheck
    // makes that lookup happen once.
    return Preconditions.checkNotNull(
        module.providesDispatcher(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Dispatcher> create(NetModule module) {
    return new NetModule_ProvidesDispatcherFactory(module);
  }

  public static Dispatcher proxyProvidesDispatcher(NetModule instance) {
    return instance.providesDispatcher();
  }
}
