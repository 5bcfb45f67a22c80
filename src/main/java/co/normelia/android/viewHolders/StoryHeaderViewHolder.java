/*
 * Holds one header text view, looked up by id once in the constructor so callers can set its text
 * without searching the row again.
 */
package co.normelia.android.viewHolders;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.normelia.android.R;

public class StoryHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView storyHeaderTextView;

    public StoryHeaderViewHolder(View itemView) {
        super(itemView);

        storyHeaderTextView = itemView.findViewById(R.id.storyHeaderTextView);
    }
}
