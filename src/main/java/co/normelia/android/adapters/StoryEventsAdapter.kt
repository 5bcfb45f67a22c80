/*
 * Renders story events as a vertical timeline. Each row shows the event's time formatted by
 * TimeUtils for the given timezone, an icon chosen by event type, and the title. The connector
 * views before and after each icon are hidden on the first and last rows, so the line begins and
 * ends at the outer events.
 */
package co.normelia.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.normelia.android.R
import co.normelia.android.models.StoryEvent
import co.normelia.android.models.StoryEventType
import co.normelia.android.utils.TimeUtils

class StoryEventsAdapter(
    private val eventList: List<StoryEvent>?,
    private val timezoneId: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A null list shows no rows, so onBindViewHolder's non-null assertion is never reached in that
     * case.
     */
    override fun getItemCount(): Int {
        return if (eventList != null) {
            eventList.size
        } else {
            0
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {

        val itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_event, viewGroup, false)

        // An anonymous holder is enough because onBindViewHolder looks up every child view on each
        // bind.
        return object : RecyclerView.ViewHolder(itemView) {

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val storyEvent = eventList!![i]

        holder.itemView.findViewById<TextView>(R.id.eventTime).text = TimeUtils.getTime(storyEvent.time,timezoneId)
        holder.itemView.findViewById<ImageView>(R.id.eventIcon).setImageResource(StoryEventType.getIconForType(storyEvent.type))
        holder.itemView.findViewById<TextView>(R.id.eventTitle).text = storyEvent.title

        // Visibility is set in both branches because a recycled view keeps the state its previous
        // position left; with a single event both connectors end up hidden.
        if(i == 0) {
            holder.itemView.findViewById<View>(R.id.beforeConnector).visibility = View.INVISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.beforeConnector).visibility = View.VISIBLE
        }
        if(i == itemCount - 1) {
            holder.itemView.findViewById<View>(R.id.afterConnector).visibility = View.INVISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.afterConnector).visibility = View.VISIBLE
        }

    }
}
