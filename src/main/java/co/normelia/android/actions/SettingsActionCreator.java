/*
 * Adds nothing to BaseRxActionCreator beyond an injectable constructor that forwards the
 * Dispatcher and SubscriptionManager.
 */
package co.normelia.android.actions;

import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsActionCreator extends BaseRxActionCreator {

  @Inject
  public SettingsActionCreator(Dispatcher dispatcher, SubscriptionManager manager) {
    super(dispatcher, manager);
  }
}
