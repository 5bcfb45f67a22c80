/*
 * Single-line menu row built on the platform simple_list_item_1 layout, whose text1 view shows the
 * menu item's title and takes its click listener.
 */
package co.normelia.android.viewHolders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import co.normelia.android.models.MenuItem;

public class ViewHolderMenuItem extends CustomViewHolder {

    public @Bind(android.R.id.text1) TextView nameTextView;

    public ViewHolderMenuItem(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void configure(Object data, int position) {
        // Data must be a MenuItem; each bind replaces the listener left by the previous item.
        MenuItem menuItem = (MenuItem) data;

        nameTextView.setText(menuItem.getTitle());
        nameTextView.setOnClickListener(menuItem.getOnClickListener());
    }
}
