/*
 * Builds StoriesActionCreator instances. get constructs one with a Dispatcher and a
 * SubscriptionManager from the providers, then runs the members injector on it to fill its fields
 * and returns it. Every call yields a new instance, because the factory stores no instance itself.
 */
package co.normelia.android.actions;

import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class StoriesActionCreator_Factory implements Factory<StoriesActionCreator> {
  private final MembersInjector<StoriesActionCreator> storiesActionCreatorMembersInjector;
  private final Provider<Dispatcher> dispatcherProvider;
  private final Provider<SubscriptionManager> managerProvider;

  /**
   * The asserts run only when Java assertions are enabled. Otherwise a null argument fails later,
   * when get calls it.
   */
  public StoriesActionCreator_Factory(MembersInjector<StoriesActionCreator> storiesActionCreatorMembersInjector, Provider<Dispatcher> dispatcherProvider, Provider<SubscriptionManager> managerProvider) {  
    assert storiesActionCreatorMembersInjector != null;
    this.storiesActionCreatorMembersInjector = storiesActionCreatorMembersInjector;
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  @Override
  public StoriesActionCreator get() {
    // Construction comes before field injection, so the constructor sees only the Dispatcher and
    // SubscriptionManager, not any injected field.
    return MembersInjectors.injectMembers(storiesActionCreatorMembersInjector, new StoriesActionCreator(dispatcherProvider.get(), managerProvider.get()));
  }

  public static Factory<StoriesActionCreator> create(MembersInjector<StoriesActionCreator> storiesActionCreatorMembersInjector, Provider<Dispatcher> dispatcherProvider, Provider<SubscriptionManager> managerProvider) {  
      return new StoriesActionCreator_Factory(storiesActionCreatorMembersInjector, dispatcherProvider, managerProvider);
  }
}
