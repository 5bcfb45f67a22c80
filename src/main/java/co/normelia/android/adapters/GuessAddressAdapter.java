/*
 * Shows a list of Android Address results in a RecyclerView, one row per address, and passes a
 * tapped row's Address to a listener that the caller registers with the setter. Each bind joins
 * the item's address lines into one label and attaches a click handler to the row. The handler
 * reads the listener field when the tap happens, not when the row is bound, so a listener set
 * later also applies to rows already on screen.
 */
package co.normelia.android.adapters;

import android.content.Context;
import android.location.Address;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.normelia.android.R;
import co.normelia.android.models.OnGuessAddressClickListener;

import java.util.ArrayList;

public class GuessAddressAdapter extends RecyclerView.Adapter<GuessAddressAdapter.CustomViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied. It may be null, in which case getItemCount reports zero rows.
     */
    private ArrayList<Address> addresses;
    private OnGuessAddressClickListener onGuessAddressClickListener;

    public GuessAddressAdapter(Context context, ArrayList<Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    public OnGuessAddressClickListener getOnGuessAddressClickListener() {
        return onGuessAddressClickListener;
    }

    public void setOnGuessAddressClickListener(OnGuessAddressClickListener onGuessAddressClickListener) {
        this.onGuessAddressClickListener = onGuessAddressClickListener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_address, null);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        final Address address = addresses.get(i);

        ArrayList<String> addressFragments = new ArrayList<>();
        // getMaxAddressLineIndex is inclusive, hence the <=. It returns -1 for an Address with no
        // lines, which leaves the list and the label empty.
        for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
            addressFragments.add(address.getAddressLine(j));
        }

        // Fragments are appended with no separator. For example, "1 Main St" and "Springfield"
        // become "1 Main StSpringfield".
        String fullAddress = "";
        if (addressFragments.size() > 0) {
            for (String fragment : addressFragments) {
                fullAddress += fragment;
            }
        }

        customViewHolder.addressTextView.setText(fullAddress);

        // Every bind replaces the row's listener, so a recycled holder always reports the Address
        // of the position it was last bound to.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGuessAddressClickListener.onClick(address);
            }
        };

        customViewHolder.addressRelativeLayout.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return (addresses != null) ? addresses.size() : 0;
    }

    /**
     * Looks up the two row views once per inflated layout, so binds do not repeat findViewById.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout addressRelativeLayout;
        protected TextView addressTextView;

        public CustomViewHolder(View view) {
            super(view);
            this.addressRelativeLayout = view.findViewById(R.id.addressRelativeLayout);
            this.addressTextView = view.findViewById(R.id.addressTextView);
        }
    }
}
