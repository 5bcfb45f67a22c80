/*
 * Builds a PersistService by calling its no-argument constructor and then setting its
 * SharedPreferences field through PersistService_MembersInjector. Each get asks the provider again
 * and returns a new instance.
 */
package co.normelia.android;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PersistService_Factory implements Factory<PersistService> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PersistService_Factory(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public PersistService get() {
    PersistService instance = new PersistService();
    PersistService_MembersInjector.injectSharedPreferences(instance, sharedPreferencesProvider.get());
    return instance;
  }

  public static Factory<PersistService> create(Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PersistService_Factory(sharedPreferencesProvider);
  }

  /**
   * Returns an instance whose sharedPreferences field has not been set.
   */
  public static PersistService newPersistService() {
    return new PersistService();
  }
}
