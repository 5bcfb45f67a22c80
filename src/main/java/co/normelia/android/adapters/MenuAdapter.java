/*
 * Shows a mixed list of section headers (String), MenuItem and GateItem objects in one
 * RecyclerView. getItemViewType maps each object's class to a view type code. onCreateViewHolder
 * turns that code into the matching holder class, and onBindViewHolder passes the object and its
 * position to the holder's configure method. The list is held by reference, so changes to it
 * appear only after the adapter is notified.
 */
package co.normelia.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import co.normelia.android.models.GateItem;
import co.normelia.android.models.MenuItem;
import co.normelia.android.viewHolders.CustomViewHolder;
import co.normelia.android.viewHolders.ViewHolderGateItem;
import co.normelia.android.viewHolders.ViewHolderMenuItem;
import co.normelia.android.viewHolders.ViewHolderSection;

import java.util.List;

import javax.inject.Inject;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int SECTION = 1;
    private static final int GATE_ITEM = 2;
    private static final int MENU_ITEM = 3;

    private List<Object> objects;

    @Inject
    public MenuAdapter(Context context, List<Object> objects) {
        this.objects = objects;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in the order String, MenuItem, GateItem. Any other class, or a null entry,
        // yields -1.
        return objects.get(position) instanceof String ? SECTION :
                ((objects.get(position) instanceof MenuItem) ? MENU_ITEM :
                        ((objects.get(position) instanceof GateItem) ? GATE_ITEM : -1));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        CustomViewHolder viewHolder;
        switch (i) {
            case SECTION:
                viewHolder = new ViewHolderSection(viewGroup);
                break;
            case MENU_ITEM:
                viewHolder = new ViewHolderMenuItem(viewGroup);
                break;
            case GATE_ITEM:
                viewHolder = new ViewHolderGateItem(viewGroup);
                break;
            // Type -1 falls back to a section holder, so an unrecognised object still gets a view.
            default:
                viewHolder = new ViewHolderSection(viewGroup);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Object object = objects.get(i);
        // A null entry gets a holder but is not configured, so the holder keeps whatever it showed
        // before.
        if (object != null) {
            ((CustomViewHolder) viewHolder).configure(object, i);
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }
}
