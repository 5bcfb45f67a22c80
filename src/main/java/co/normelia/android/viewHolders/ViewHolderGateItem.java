/*
 * Gate row: configure shows the gate's name and low-battery flag and attaches the item's own click
 * listener to the row. It also makes the settings button open GateSettingsActivity for that gate.
 */
package co.normelia.android.viewHolders;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import co.normelia.android.R;
import co.normelia.android.activities.GateSettingsActivity;
import co.normelia.android.models.GateItem;

public class ViewHolderGateItem extends CustomViewHolder {

    @Bind(R.id.gateTextView) TextView gateTextView;
    @Bind(R.id.gateRelativeLayout) RelativeLayout gateRelativeLayout;
    @Bind(R.id.settingsButton) Button settingsButton;
    @Bind(R.id.lowBatteryTextView) TextView lowBatteryTextView;

    public ViewHolderGateItem(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gate, parent, false));
    }

    @Override
    public void configure(Object data, int position) {
        // Any data that is not a GateItem throws ClassCastException here.
        final GateItem gateItem = (GateItem) data;

        // Both states are set on every bind, so a recycled row never keeps the previous gate's
        // warning; INVISIBLE keeps the label's space in the layout.
        lowBatteryTextView.setVisibility(gateItem.getGate().getBatteryLow() ? View.VISIBLE : View.INVISIBLE);

        gateTextView.setText(gateItem.getGate().getDisplayName());
        gateRelativeLayout.setOnClickListener(gateItem.getOnClickListener());

        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GateSettingsActivity.class);
                // The settings screen receives only the gate's id, under the "gate_id" key.
                intent.putExtra("gate_id", gateItem.getGate().getId());
                getContext().startActivity(intent);
            }
        });

    }
}
