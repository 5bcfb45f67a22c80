/*
 * Lists gate setting titles as tappable rows and hands the tapped title to an OnItemClickListener
 * supplied from outside. Each bind captures that row's title string in a fresh click listener, so
 * the callback receives text rather than a position. setOnItemClickListener has to be called
 * before any row is tapped, because onClick calls the stored listener directly.
 */
package co.normelia.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.R;
import co.normelia.android.models.Gate;
import co.normelia.android.pojos.OnItemClickListener;

import java.util.List;

/**
 * Manage the list which shows the different options to configure a gate {@link Gate}.
 */
public class GateSettingsAdapter extends RecyclerView.Adapter<GateSettingsAdapter.CustomViewHolder> {

    private Context context;
    private List<String> settingsTitles;
    private Gate gate;

    private OnItemClickListener onItemClickListener;

    public GateSettingsAdapter(Context context, List<String> settingsTitles) {

        this.context = context;
        this.settingsTitles = settingsTitles;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        // The row is inflated with a null parent, so the layout_ attributes on the row's root are
        // not applied against the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_settings_title, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {

        final String settingsTitle = settingsTitles.get(i);

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClicked(settingsTitle);
            }
        };

        customViewHolder.settingsRelativeLayout.setOnClickListener(onClickListener);

        // An empty or null title leaves the TextView as it was, which on a recycled holder is the
        // previous row's title.
        if (!TextUtils.isEmpty(settingsTitle)) {
            customViewHolder.textView.setText(settingsTitle);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before any titles are
        // available.
        return settingsTitles != null ? settingsTitles.size() : 0;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout settingsRelativeLayout;
        protected TextView textView;

        public CustomViewHolder(View view) {
            super(view);
            this.settingsRelativeLayout = view.findViewById(R.id.itemSettingsRelativeLayout);
            this.textView = view.findViewById(R.id.settingsTitle);
        }
    }
}
