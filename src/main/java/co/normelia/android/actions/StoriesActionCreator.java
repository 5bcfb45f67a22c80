/*
 * Action creator for stories. getStories, when hasRxAction reports false for a get_stories action,
 * takes the current time and converts it to whole seconds.
 */
package co.normelia.android.actions;

import com.jalsato.rxflux.action.RxAction;
import com.jalsato.rxflux.dispatcher.Dispatcher;
import com.jalsato.rxflux.util.SubscriptionManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StoriesActionCreator extends BaseRxActionCreator {

  @Inject
  public StoriesActionCreator(Dispatcher dispatcher, SubscriptionManager manager) {
    super(dispatcher, manager);
  }

  public void getStories(int gateId, int page) {

    RxAction rxAction = newRxAction("get_stories");
    if (!hasRxAction(rxAction)) {
      Calendar date = new GregorianCalendar();
      // getTime returns milliseconds since the epoch, and the long division truncates. For
      // example, 12,345,678 ms becomes 12,345 s.
      long t = date.getTime().getTime();
      final long requestTime = t / 1000;
    }
  }
}
