/*
 * Builds TenantsActionCreator objects in two steps. It first constructs one with a Dispatcher and
 * SubscriptionManager taken from providers, then hands the new object to a members injector that
 * sets its inherited fields.
 */
package co.normelia.android.actions;

import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class TenantsActionCreator_Factory implements Factory<TenantsActionCreator> {
  private final MembersInjector<TenantsActionCreator> tenantsActionCreatorMembersInjector;

  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<SubscriptionManager> managerProvider;

  public TenantsActionCreator_Factory(
      MembersInjector<TenantsActionCreator> tenantsActionCreatorMembersInjector,
      Provider<Dispatcher> dispatcherProvider,
      Provider<SubscriptionManager> managerProvider) {
    assert tenantsActionCreatorMembersInjector != null;
    this.tenantsActionCreatorMembersInjector = tenantsActionCreatorMembersInjector;
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  @Override
  public TenantsActionCreator get() {
    // Each call creates a fresh instance. Constructor arguments are fetched first and field
    // injection runs only after construction, so the constructor cannot rely on the injected
    // fields being set. MembersInjectors.injectMembers returns the same object it injected.
    return MembersInjectors.injectMembers(
        tenantsActionCreatorMembersInjector,
        new TenantsActionCreator(dispatcherProvider.get(), managerProvider.get()));
  }

  public static Factory<TenantsActionCreator> create(
      MembersInjector<TenantsActionCreator> tenantsActionCreatorMembersInjector,
      Provider<Dispatcher> dispatcherProvider,
      Provider<SubscriptionManager> managerProvider) {
    return new TenantsActionCreator_Factory(
        tenantsActionCreatorMembersInjector, dispatcherProvider, managerProvider);
  }
}
