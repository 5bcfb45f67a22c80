/*
 * Builds a MenuAdapter for Dagger on each request. get() pulls a Context and an object list from
 * the providers, constructs the adapter, and then runs the members injector on it. create is a
 * static shortcut to the constructor.
 */
package co.normelia.android.adapters;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import java.util.List;

import javax.inject.Provider;

public final class MenuAdapter_Factory implements Factory<MenuAdapter> {
  private final MembersInjector<MenuAdapter> menuAdapterMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<List<Object>> objectsProvider;

  public MenuAdapter_Factory(
      MembersInjector<MenuAdapter> menuAdapterMembersInjector,
      Provider<Context> contextProvider,
      Provider<List<Object>> objectsProvider) {
    // These asserts run only when JVM assertions are enabled; with assertions off, a null argument
    // is stored as is.
    assert menuAdapterMembersInjector != null;
    this.menuAdapterMembersInjector = menuAdapterMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert objectsProvider != null;
    this.objectsProvider = objectsProvider;
  }

  @Override
  public MenuAdapter get() {
    // Construction comes before member injection, so injected members are not yet set while the
    // constructor runs.
    return MembersInjectors.injectMembers(
        menuAdapterMembersInjector,
        new MenuAdapter(contextProvider.get(), objectsProvider.get()));
  }

  public static Factory<MenuAdapter> create(
      MembersInjector<MenuAdapter> menuAdapterMembersInjector,
      Provider<Context> contextProvider,
      Provider<List<Object>> objectsProvider) {
    return new MenuAdapter_Factory(menuAdapterMembersInjector, contextProvider, objectsProvider);
  }
}
