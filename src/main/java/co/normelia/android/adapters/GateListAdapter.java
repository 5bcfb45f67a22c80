/*
 * Shows an array of Gate objects in an ArrayAdapter for a drop-down widget: getView draws the
 * closed selection and getDropDownView draws each open-list row, each delegating to its own
 * inflater method. The closed view shows the gate's display name, with " Settings" appended unless
 * the hosting activity is GateStoriesActivity. Drop-down rows also show a lock-state icon chosen
 * from the gate's nested state label. The constructor casts the context to Activity, so it must be
 * given an Activity.
 */
package co.normelia.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.normelia.android.R;
import co.normelia.android.activities.GateStoriesActivity;
import co.normelia.android.models.Gate;

/**
 * Renders the list of gates with the project's custom title and drop-down item layouts.
 */
public class GateListAdapter extends ArrayAdapter<Object> {
    private Gate[] gates;
    private Context context;
    private Activity activity;

    public GateListAdapter(Context context, Gate[] values) {
        // The super call passes the gates as Object items with a layout and view id. Both
        // overrides inflate their own layouts and ignore convertView, so those ids do not shape
        // the rows shown.
        super(context, R.layout.gate_list_layout, R.id.toolbar, values);
        gates = values;
        this.context = context;
        this.activity = (Activity) context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomViewDropDown(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.gate_list_title, parent, false);

        TextView textView = rowView.findViewById(R.id.gate_name);
        // This is an exact class match, so a subclass of GateStoriesActivity would still get the "
        // Settings" suffix.
        if (activity.getClass().equals(GateStoriesActivity.class)) {
            textView.setText(gates[position].getDisplayName());
        } else {
            textView.setText(gates[position].getDisplayName() + " Settings");
        }
        return rowView;
    }

    public View getCustomViewDropDown(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.gate_list_item, parent, false);

        TextView textView = rowView.findViewById(R.id.gate_name);
        textView.setText(gates[position].getDisplayName());

        ImageView lockState = rowView.findViewById(R.id.gate_lock_state);
        // The locked label is used only when the gate is provisioned and every link from state to
        // label is non-null. A missing level falls to the else branch rather than being
        // dereferenced.
        if (gates[position].getProvisioned()
                && gates[position].getState() != null
                && gates[position].getState().getMetaData() != null
                && gates[position].getState().getMetaData().getLabel() != null
                && gates[position].getState().getMetaData().getLabel().getLocked() != null) {
            // For example, "Unlocked" shows the unlocked icon, while any label other than Locked
            // or Unlocked, known or not, shows the jammed icon.
            switch (gates[position].getState().getMetaData().getLabel().getLocked()) {
                case "Locked":
                    lockState.setImageResource(R.drawable.locked_icon);
                    break;
                case "Unlocked":
                    lockState.setImageResource(R.drawable.unlocked_icon);
                    break;
                case "Jammed":
                    lockState.setImageResource(R.drawable.lock_icon_jammed);
                    break;
                default:
                    lockState.setImageResource(R.drawable.lock_icon_jammed);
            }
        } else {
            // An unprovisioned gate whose label reads "new_gate" shows the pairing icon; every
            // other case, including a provisioned gate with a null label, gets the jammed icon.
            // Calling equals on the literal makes a null locked value compare false.
            if (gates[position].getState() != null
                    && gates[position].getState().getMetaData() != null
                    && gates[position].getState().getMetaData().getLabel() != null
                    && "new_gate".equals(gates[position].getState().getMetaData().getLabel().getLocked())) {
                lockState.setImageResource(R.drawable.pair_icon);
            } else {
                lockState.setImageResource(R.drawable.lock_icon_jammed);
            }
        }

        return rowView;
    }
}
