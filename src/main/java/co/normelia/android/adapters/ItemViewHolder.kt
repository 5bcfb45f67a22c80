/*
 * Draws one gate row: a non-null gate gets the system info icon, and the null slot gets the plus
 * icon.
 */
package co.normelia.android.adapters

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import co.normelia.android.R
import co.normelia.android.models.Gate

class ItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(item: Gate?) {
        view.findViewById<ImageView>(R.id.gateIcon).setImageResource(if (item != null) android.R.drawable.ic_dialog_info else android.R.drawable.btn_plus)
    }

}
