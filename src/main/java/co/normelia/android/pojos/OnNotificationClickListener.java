package co.normelia.android.pojos;

import android.widget.RelativeLayout;

/**
 * Interface used to listen for clicks of individual notifications and respond accordingly
 */
public interface OnNotificationClickListener {
    /**
     * Receives the layout of the notification that was clicked.
     */
    void onNotificationClick(RelativeLayout notificationLayout);
}
