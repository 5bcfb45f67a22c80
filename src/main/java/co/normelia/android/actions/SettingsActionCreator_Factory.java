/*
 * Builds SettingsActionCreator instances. get constructs one with a Dispatcher and a
 * SubscriptionManager from the providers, then passes it to the members injector, which fills its
 * fields and returns it. Every get call yields a new instance, since the factory keeps no
 * reference to any it built.
 */
package co.normelia.android.actions;

import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SettingsActionCreator_Factory implements Factory<SettingsActionCreator> {
  private final MembersInjector<SettingsActionCreator> settingsActionCreatorMembersInjector;
  private final Provider<Dispatcher> dispatcherProvider;
  private final Provider<SubscriptionManager> managerProvider;

  /**
   * The asserts run only with Java assertions enabled. Otherwise a null argument fails later, when
   * get is called.
   */
  public SettingsActionCreator_Factory(MembersInjector<SettingsActionCreator> settingsActionCreatorMembersInjector, Provider<Dispatcher> dispatcherProvider, Provider<SubscriptionManager> managerProvider) {  
    assert settingsActionCreatorMembersInjector != null;
    this.settingsActionCreatorMembersInjector = settingsActionCreatorMembersInjector;
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  @Override
  public SettingsActionCreator get() {
    // The constructor runs before field injection, so it can only see the two constructor
    // arguments, not the injected fields.
    return MembersInjectors.injectMembers(settingsActionCreatorMembersInjector, new SettingsActionCreator(dispatcherProvider.get(), managerProvider.get()));
  }

  public static Factory<SettingsActionCreator> create(MembersInjector<SettingsActionCreator> settingsActionCreatorMembersInjector, Provider<Dispatcher> dispatcherProvider, Provider<SubscriptionManager> managerProvider) {  
      return new SettingsActionCreator_Factory(settingsActionCreatorMembersInjector, dispatcherProvider, managerProvider);
  }
}
