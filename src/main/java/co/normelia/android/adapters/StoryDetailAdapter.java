/*
 * Lists Event objects in a RecyclerView, one row per event, showing its time and its title.
 * Binding passes the event's ISO-8601 timestamp through simpleTime to get a short clock time in
 * the device's default zone and locale. A null list shows zero rows.
 */
package co.normelia.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.normelia.android.R;
import co.normelia.android.models.Event;
import co.normelia.android.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class StoryDetailAdapter extends RecyclerView.Adapter<StoryDetailAdapter.CustomViewHolder> {

    private Context context;
    private List<Event> eventList;

    public StoryDetailAdapter(Context context, List<Event> eventList) {
        this.context = context;
        this.eventList = eventList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_event, null);
        CustomViewHolder viewHolder = new CustomViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final Event event = eventList.get(i);

        customViewHolder.atTextView.setText(simpleTime(event.getAt()));
        customViewHolder.titleTextView.setText(event.getTitle());
    }

    @Override
    public int getItemCount() {
        return (eventList != null) ? eventList.size() : 0;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView atTextView;
        protected TextView titleTextView;

        public CustomViewHolder(View view) {
            super(view);
            this.atTextView = (TextView) view.findViewById(R.id.atTextView);
            this.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        }
    }

    /**
     * Converts an ISO-8601 string to "h:mm aa" text. For example, an instant at 15:05 in the
     * default zone prints as "3:05 PM" in an English locale.
     */
    private String simpleTime(String iso8601) {
        String simpleTime;

        // A string that StringUtils.isEmpty reports as empty gives an empty label and is not
        // parsed.
        if (StringUtils.isEmpty(iso8601)) {
            simpleTime = "";
        }
        else {
            // Joda parses the string using the offset it contains. Text it cannot parse throws
            // IllegalArgumentException from this line.
            Date date = new DateTime(iso8601).toDate();
            // A new formatter is built on each call. "h" prints the hour without a leading zero,
            // and "aa" prints the AM/PM marker.
            SimpleDateFormat s = new SimpleDateFormat("h:mm aa");
            simpleTime = s.format(date);
        }

        return simpleTime;
    }
}
