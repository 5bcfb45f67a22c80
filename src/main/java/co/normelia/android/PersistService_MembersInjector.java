/*
 * Fills in the SharedPreferences field of a PersistService that already exists. It takes a fresh
 * value from the provider on each injectMembers call.
 */
package co.normelia.android;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PersistService_MembersInjector implements MembersInjector<PersistService> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public PersistService_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<PersistService> create(Provider<SharedPreferences> sharedPreferencesProvider) {
    return new PersistService_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(PersistService instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  public static void injectSharedPreferences(PersistService instance,
      SharedPreferences sharedPreferences) {
    // Writes the field directly, so sharedPreferences must stay visible within this package.
    instance.sharedPreferences = sharedPreferences;
  }
}
