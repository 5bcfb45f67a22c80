/*
 * Shows gates followed by one trailing null slot, which ItemViewHolder draws with a plus icon
 * instead of the info icon. setItems replaces the gates but keeps that slot. findPos and
 * getGateByPosition map between gate ids, positions and entries, such as positions reported
 * through onClick.
 */
package co.normelia.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.normelia.android.R
import co.normelia.android.models.Gate

class GatesAdapter(val onClick: (pos: Int) -> Unit) : RecyclerView.Adapter<ItemViewHolder>() {

    var currentPosition = 0

    /**
     * Starts with only the null slot, so before any setItems call the adapter shows a single item.
     */
    private var items: ArrayList<Gate?> = arrayListOf(null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gate, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
        holder.itemView.setOnClickListener {
            onClick.invoke(position)
        }
    }

    override fun getItemCount() = items.size

    fun setItems(newItems: List<Gate>) {
        // New gates go in at index 0, ahead of what is already there, so the null entry always
        // stays at the end; existing gates are removed first.
        items.retainAll { it == null }
        items.addAll(0, newItems)
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the first gate with a matching id, or -1; the null slot never matches.
     */
    fun findPos(gateId: Int): Int {
        for (gate in items) {
            if (gate?.id == gateId) {
                return items.indexOf(gate)
            }
        }
        return -1
    }

    fun getGateByPosition(pos: Int): Gate? {
        // Yields null for the trailing slot.
        return items[pos]
    }


}
