package co.normelia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.adapters.AboutAdapter;
import co.normelia.android.adapters.GateSettingsAdapter;
import co.normelia.android.constants.Keys;
import co.normelia.android.decorations.DividerItemDecoration;
import co.normelia.android.dialogs.ResetGateDialogFragment;
import co.normelia.android.models.AboutHeaderItem;
import co.normelia.android.models.Gate;
import co.normelia.android.models.Pair;
import co.normelia.android.pojos.RefreshListener;
import co.normelia.android.utils.ExtensionsKt;
import co.normelia.android.utils.NetworkUtilsKt;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Settings tab: lists the settings of the selected gate (notifications, sensitivity, about).
 * "About" shows, in the same list, the gate's about page from GET gates/{id}/about under three
 * action rows: orientation, auto-lock and delete gate. Back leaves the about page for the list.
 */
public class GateSettingsActivity extends NavActivity implements RefreshListener, ResetGateDialogFragment.ResetGateDialogListener {

    /**
     * Any type but 1 and 2 makes ResetGateDialogFragment ask to delete the gate.
     */
    static final int DELETE_GATE = 0;

    private RecyclerView settingsRecyclerView;
    private boolean showingAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_settings);

        // A gate row of the gate list opens the settings of its gate.
        int gateId = getIntent().getIntExtra(Keys.GATE_ID, 0);
        if (gateId > 0) {
            getPersistService().putSelectedGateId(gateId);
        }

        settingsRecyclerView = findViewById(R.id.settingsRecyclerView);
        settingsRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.line_divider_very_light));
        showSettings();
    }

    @Override
    protected void load() {
        settingsNavImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.settings_selected));
        if (showingAbout) {
            loadAbout();
        }
    }

    @Override
    public void onBackPressed() {
        if (showingAbout) {
            showSettings();
        } else {
            super.onBackPressed();
        }
    }

    private void showSettings() {
        showingAbout = false;
        List<String> titles = Arrays.asList(
                getString(R.string.settings_title_notifications),
                getString(R.string.settings_title_sensitivity),
                getString(R.string.settings_title_about));
        GateSettingsAdapter adapter = new GateSettingsAdapter(this, titles);
        adapter.setOnItemClickListener(this::onSettingClicked);
        settingsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        settingsRecyclerView.setAdapter(adapter);
    }

    private void onSettingClicked(String title) {
        if (title.equals(getString(R.string.settings_title_notifications))) {
            startActivity(new Intent(this, NotificationsSettingsActivity.class));
        } else if (title.equals(getString(R.string.settings_title_sensitivity))) {
            startActivity(new Intent(this, GateSensitivitySettingsActivity.class));
        } else if (title.equals(getString(R.string.settings_title_about))) {
            showingAbout = true;
            loadAbout();
        }
    }

    private void loadAbout() {
        final Gate gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
        if (gate == null) {
            refreshGatesCache(this);
            return;
        }
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().getGateAbout(gate.getId(), getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // The list may have been left while the call ran.
                if (!showingAbout) return;
                if (response.code() == 401) {
                    handleUnauthorizedError();
                } else if (response.isSuccessful() && response.body() != null) {
                    showAbout(response.body());
                } else {
                    ExtensionsKt.showErrorPopup(GateSettingsActivity.this, R.string.error_get_about, NetworkUtilsKt.parseErrorDetails(response), null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                if (ssidIsDevice()) return;
                ExtensionsKt.showErrorPopup(GateSettingsActivity.this, R.string.error_no_internet, t, null);
            }
        });
    }

    /**
     * The about page answers {section: {label: value}}: each section becomes a header followed by
     * its label/value rows, after the three action rows AboutAdapter expects first.
     */
    private void showAbout(JsonObject about) {
        List<Object> items = new ArrayList<>();
        items.add(new Pair(getString(R.string.settings_orientation_label), ""));
        items.add(new Pair(getString(R.string.settings_auto_lock_label), ""));
        items.add(new Pair(getString(R.string.settings_delete_gate), ""));
        for (Map.Entry<String, JsonElement> section : about.entrySet()) {
            JsonElement value = section.getValue();
            if (value.isJsonObject()) {
                items.add(new AboutHeaderItem(section.getKey()));
                for (Map.Entry<String, JsonElement> row : value.getAsJsonObject().entrySet()) {
                    if (row.getValue().isJsonPrimitive()) {
                        items.add(new Pair(row.getKey(), row.getValue().getAsString()));
                    }
                }
            } else if (value.isJsonPrimitive()) {
                items.add(new Pair(section.getKey(), value.getAsString()));
            }
        }

        AboutAdapter adapter = new AboutAdapter(this, items);
        adapter.setOnItemClickListener(this::onAboutItemClicked);
        settingsRecyclerView.setLayoutManager(new StickyLayoutManager(this, adapter));
        settingsRecyclerView.setAdapter(adapter);
    }

    private void onAboutItemClicked(String key) {
        if (key.equals(getString(R.string.settings_orientation_label))) {
            Intent intent = new Intent(this, GateOrientationSettingsActivity.class);
            // The orientation screen goes on to pairing unless called from the sensitivity
            // settings; saved from here it returns to those settings instead.
            intent.putExtra(Keys.FROM_ACTIVITY, GateSensitivitySettingsActivity.class.getSimpleName());
            startActivity(intent);
        } else if (key.equals(getString(R.string.settings_auto_lock_label))) {
            startActivity(new Intent(this, AutoLockActivity.class));
        } else if (key.equals(getString(R.string.settings_delete_gate))) {
            Gate gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
            if (gate == null) {
                refreshGatesCache(this);
                return;
            }
            ExtensionsKt.showDialog(this, ResetGateDialogFragment.newInstance(DELETE_GATE, gate.getDisplayName()), Keys.FRAGMENT_TAG_RESET);
        }
    }

    /**
     * The delete dialog's answer; a cancel changes nothing.
     */
    @Override
    public void confirmReset(int type, boolean reset) {
        if (reset) {
            deleteGate();
        }
    }

    private void deleteGate() {
        final int gateId = getPersistService().getSelectedGateId();
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().deleteGate(gateId, getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.code() == 401) {
                    handleUnauthorizedError();
                } else if (response.isSuccessful()) {
                    Log.d(TAG, "Gate " + gateId + " deleted.");
                    getPersistService().removeGateById(gateId);
                    // The stories screen refetches the gates and selects another one.
                    Intent intent = new Intent(GateSettingsActivity.this, GateStoriesActivity.class);
                    intent.putExtra(Keys.AFTER_DELETE_GATE, true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    ExtensionsKt.showErrorPopup(GateSettingsActivity.this, R.string.error_delete_gate, NetworkUtilsKt.parseErrorDetails(response), null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (ssidIsDevice()) return;
                ExtensionsKt.showErrorPopup(GateSettingsActivity.this, R.string.error_delete_gate, t, null);
            }
        });
    }

    /**
     * Callback of the gate-cache refresh: without a valid gate, back to the stories screen, which
     * selects or creates one; otherwise the about page loads again.
     */
    @Override
    public void response(ArrayList<Gate> gates) {
        if (!checkGate()) {
            startActivity(new Intent(this, GateStoriesActivity.class));
        } else if (showingAbout) {
            loadAbout();
        }
    }
}
