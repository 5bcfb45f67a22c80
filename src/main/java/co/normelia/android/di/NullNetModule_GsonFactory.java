package co.normelia.android.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for the Gson binding of NullNetModule.
 */
public final class NullNetModule_GsonFactory implements Factory<Gson> {
  private final NullNetModule module;

  public NullNetModule_GsonFactory(NullNetModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.gson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(NullNetModule module) {
    return new NullNetModule_GsonFactory(module);
  }

  public static Gson proxyGson(NullNetModule instance) {
    return instance.gson();
  }
}
