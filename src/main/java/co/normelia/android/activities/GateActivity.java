package co.normelia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.adapters.GateListAdapter;
import co.normelia.android.models.Gate;

import java.util.ArrayList;
import java.util.List;

/**
 * Parent of the screens that show one gate: holds that gate, the gate picker of the toolbar, and
 * the routes to pair, install or create a gate.
 */
public abstract class GateActivity extends NavActivity {
    protected Gate gate;
    protected RecyclerView recyclerView;
    protected ArrayList<Object> storyList = new ArrayList<>();
    protected LinearLayout gateStatusLinearLayout;
    protected boolean isGetGatesInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_stories);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        gateStatusLinearLayout = findViewById(R.id.gateStatusLinearLayout);
    }

    /**
     * Fills the gate picker with the cached gates, the selected one first shown. Picking another
     * gate selects it and reloads the screen.
     */
    protected void buildGatesList() {
        Spinner spinner = findViewById(R.id.gatesSpinner);
        if (spinner == null) {
            return;
        }
        final List<Gate> gates = getPersistService().getGates();
        spinner.setOnItemSelectedListener(null);
        spinner.setAdapter(new GateListAdapter(this, gates.toArray(new Gate[0])));
        int selectedGateId = getPersistService().getSelectedGateId();
        for (int i = 0; i < gates.size(); i++) {
            if (gates.get(i).getId() == selectedGateId) {
                spinner.setSelection(i, false);
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int gateId = gates.get(position).getId();
                if (gateId != getPersistService().getSelectedGateId()) {
                    getPersistService().putSelectedGateId(gateId);
                    recreate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Refetches the gates, then rebuilds the picker.
     */
    protected void refreshGatesList() {
        refreshGatesCache(gates -> {
            NormeLiaApplication.setRefreshGateListNeeded(false);
            buildGatesList();
        });
    }

    protected void openPairGate() {
        startActivity(new Intent(this, ProvisionActivity.class));
    }

    protected void openInstallation() {
        startActivity(new Intent(this, GateInstallationActivity.class));
    }
}
