/*
 * Binds a list of NotificationSetting objects to rows that show a title, a description and a
 * switch. The switch shows a setting as on when it is not muted. Tapping the switch passes the
 * row's RelativeLayout, not the setting, to the OnNotificationClickListener. That listener must be
 * set before any switch is tapped, because the click handler calls it directly.
 */
package co.normelia.android.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.R;
import co.normelia.android.models.NotificationSetting;
import co.normelia.android.pojos.OnNotificationClickListener;

import java.util.List;

/**
 * Bind the list that shows the notification settings.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.CustomViewHolder> {

    private List<NotificationSetting> notifications;

    private OnNotificationClickListener onNotificationClickListener;

    public NotificationsAdapter(List<NotificationSetting> notifications) {
        this.notifications = notifications;
    }

    public void setOnNotificationClickListener(OnNotificationClickListener onNotificationClickListener) {
        this.onNotificationClickListener = onNotificationClickListener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification_setting, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {

        NotificationSetting setting = notifications.get(i);

        // Title and description are written only when non-empty, so on a recycled holder an empty
        // value leaves the previous row's text showing.
        if (!TextUtils.isEmpty(setting.getTitle())) {
            customViewHolder.settingsTitle.setText(setting.getTitle());
        }

        if (!TextUtils.isEmpty(setting.getDescription())) {
            customViewHolder.description.setText(setting.getDescription());
        }

        // The callback gets the layout view, so working out which setting changed is left to the
        // listener. By the time the click arrives, the switch has already toggled its own checked
        // state.
        View.OnClickListener onClickListener = v -> onNotificationClickListener.onNotificationClick(customViewHolder.settingsRelativeLayout);

        customViewHolder.settingsSwitch.setOnClickListener(onClickListener);
        // setChecked does not fire an OnClickListener, so binding a row does not trigger the
        // callback.
        customViewHolder.settingsSwitch.setChecked(!setting.getMute());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return notifications != null ? notifications.size() : 0;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        protected RelativeLayout settingsRelativeLayout;
        protected SwitchCompat settingsSwitch;
        protected TextView description;
        protected TextView settingsTitle;

        public CustomViewHolder(View view) {
            super(view);
            this.settingsRelativeLayout = view.findViewById(R.id.settingsRelativeLayout);
            this.settingsSwitch = view.findViewById(R.id.settingsSwitch);
            this.description = view.findViewById(R.id.description);
            this.settingsTitle = view.findViewById(R.id.settingsTitle);
        }
    }
}
