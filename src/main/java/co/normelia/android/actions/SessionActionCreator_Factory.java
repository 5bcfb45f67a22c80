/*
 * Builds SessionActionCreator instances. get calls the constructor with a Dispatcher and a
 * SubscriptionManager taken from the providers, then hands the new object to the members injector,
 * which fills its fields and returns it. Each get call produces a new instance, and the factory
 * keeps none of them.
 */
package co.normelia.android.actions;

import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SessionActionCreator_Factory implements Factory<SessionActionCreator> {
  private final MembersInjector<SessionActionCreator> sessionActionCreatorMembersInjector;
  private final Provider<Dispatcher> dispatcherProvider;
  private final Provider<SubscriptionManager> managerProvider;

  /**
   * The asserts run only with Java assertions enabled. Otherwise a null argument fails later, when
   * get is called.
   */
  public SessionActionCreator_Factory(MembersInjector<SessionActionCreator> sessionActionCreatorMembersInjector, Provider<Dispatcher> dispatcherProvider, Provider<SubscriptionManager> managerProvider) {  
    assert sessionActionCreatorMembersInjector != null;
    this.sessionActionCreatorMembersInjector = sessionActionCreatorMembersInjector;
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  @Override
  public SessionActionCreator get() {
    // Constructor arguments are supplied first and fields afterwards, so the constructor cannot
    // use injected fields such as sharedPreferences or context.
    return MembersInjectors.injectMembers(sessionActionCreatorMembersInjector, new SessionActionCreator(dispatcherProvider.get(), managerProvider.get()));
  }

  public static Factory<SessionActionCreator> create(MembersInjector<SessionActionCreator> sessionActionCreatorMembersInjector, Provider<Dispatcher> dispatcherProvider, Provider<SubscriptionManager> managerProvider) {  
      return new SessionActionCreator_Factory(sessionActionCreatorMembersInjector, dispatcherProvider, managerProvider);
  }
}
