/*
 * Adapts NetModule.providesDispatcher into a Factory that rejects null. DaggerNetComponent wraps
 * it in DoubleCheck, so all its stores and action creators share one Dispatcher.
 */
package co.normelia.android;

import com.jalsato.rxflux.dispatcher.Dispatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetModule_ProvidesDispatcherFactory implements Factory<Dispatcher> {
  private final NetModule module;

  public NetModule_ProvidesDispatcherFactory(
      NetModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public Dispatcher get() {  
    return Preconditions.checkNotNull(
        module.providesDispatcher(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Dispatcher> create(
      NetModule module) {  
    return new NetModule_ProvidesDispatcherFactory(module);
  }
}
