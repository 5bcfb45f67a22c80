/*
 * Declares the singleton component built from the three modules, and the three classes it injects
 * into.
 */
package co.normelia.android;

import co.normelia.android.activities.BaseActivity;
import co.normelia.android.viewHolders.CustomViewHolder;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component (modules = {AppModule.class, NetModule.class, NullNetModule.class })
public interface NetComponent {
    void inject(BaseActivity activity);
    void inject(CustomViewHolder upcomingAdapter);
    void inject(PushNotificationIntentService pushNotificationHandlerReceiver);
}
