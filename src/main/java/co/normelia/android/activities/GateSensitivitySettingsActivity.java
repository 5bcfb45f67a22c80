/*
 * Shows and edits the selected gate's motion sensitivity, and displays its orientation and
 * auto-lock setting with links to the screens that change them. load() reads the stored gate, sets
 * the four-position toggle and labels, then fetches the edit form whose first entry supplies the
 * auto-lock title. If the gate is missing, load() calls refreshGatesCache(), and response() then
 * either reruns load() or opens the stories screen. Toggle changes map positions 0 to 3 onto off,
 * low, medium and high, redraw the labels, and reach the server only when the toggle reports
 * isDirty().
 */
package co.normelia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.models.Form;
import co.normelia.android.models.Gate;
import co.normelia.android.models.OptionsItem;
import co.normelia.android.models.SensitivityDesired;
import co.normelia.android.pojos.RefreshListener;
import co.normelia.android.utils.ExtensionsKt;
import co.normelia.android.utils.NetworkUtilsKt;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GateSensitivitySettingsActivity extends BaseActivity implements RefreshListener {
    private String gateName;
    private Gate gate;
    /**
     * Holds the body of the last 200 reply. setAutoLockLabel() reads it and is only called right
     * after it is assigned.
     */
    private Form form;
    /**
     * Limits the cache refreshes triggered by 403 or 404 replies to one per activity instance.
     */
    private boolean refreshed;

    @BindView(R.id.orientationRelativeLayout) RelativeLayout orientationRelativeLayout;

    @BindView(R.id.orientationValue) TextView orientationValue;

    @BindView(R.id.sensitivityHeaderText) TextView sensitivityHeaderText;

    @BindView(R.id.autoLockValue) TextView autoLockValue;

    @BindView(R.id.sensitivityImageView) ImageView sensitivityImageView;
    @BindView(R.id.sensitivityLabel) TextView sensitivityLabel;
    @BindView(R.id.sensitivityDescriptionTextView) TextView sensitivityDescriptionTextView;
    @BindView(R.id.sensitivityMagnitudeToggle) MultiStateToggleButton sensitivityMagnitudeToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_sensitivity_settings);

        refreshed = false;
        sensitivityMagnitudeToggle.setColorRes(R.color.gateOrange, R.color.newGrayVeryLight);
        sensitivityMagnitudeToggle.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int num) {

                String selectedSensitivity;
                switch (num) {
                    case 0:
                        selectedSensitivity = "off";
                        break;
                    case 1:
                        selectedSensitivity = "low";
                        break;
                    case 2:
                        selectedSensitivity = "medium";
                        break;
                    case 3:
                        selectedSensitivity = "high";
                        break;
                    default:
                        selectedSensitivity = "none";
                }
                showSensitivity(selectedSensitivity);
                // Sending depends on isDirty(), so a change the toggle does not mark dirty only
                // redraws the screen.
                if (sensitivityMagnitudeToggle.isDirty()) updateSensitivity(selectedSensitivity);
            }
        });
    }

    @Override
    protected void load() {
        gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
        // Without a stored gate or display name the screen cannot be filled, so the cache is
        // refreshed and response() continues from there.
        if (gate == null || gate.getDisplayName() == null) {
            refreshGatesCache(this);
            return;
        }

        gateName = getPersistService().getGateById(getPersistService().getSelectedGateId()).getDisplayName();
        sensitivityHeaderText.setText(gateName + " Sensitivity");

        // Unknown values leave the toggle where it was, while showSensitivity() below falls back
        // to the index 0 texts.
        switch (gate.getMotionSensitivity()) {
            case "off":
                sensitivityMagnitudeToggle.setValue(0);
                break;
            case "low":
                sensitivityMagnitudeToggle.setValue(1);
                break;
            case "medium":
                sensitivityMagnitudeToggle.setValue(2);
                break;
            case "high":
                sensitivityMagnitudeToggle.setValue(3);
                break;
            default:
                break;
        }
        showSensitivity(gate.getMotionSensitivity());

        if (gate.getIsLeftHingedExteriorDesired())
            orientationValue.setText(getText(R.string.right));
        else
            orientationValue.setText(getText(R.string.left));

        NormeLiaApplication.getInstance().changeApiBaselink(false);
        // The form is fetched on every load(), including the reruns from response() and from the
        // retry below.
        getApiCalls().getEditForm(getPersistService().getSelectedGateId(), getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<Form>() {
            @Override
            public void onResponse(@NonNull Call<Form> call, @NonNull Response<Form> response) {
                switch(response.code()) {
                    case 200:
                        form = response.body();
                        setAutoLockLabel();
                        break;
                    case 401:
                        handleUnauthorizedError();
                        break;
                    case 404:
                    case 403:
                        // Refreshes only when checkGate() returns false and no refresh has
                        // happened yet; later 403 or 404 replies do nothing.
                        if (!checkGate() && !refreshed) {
                            refreshed = true;
                            refreshGatesCache(GateSensitivitySettingsActivity.this);
                        }
                        break;
                    default:
                        // not handled error
                }
            }

            @Override
            public void onFailure(@NonNull Call<Form> call, @NonNull Throwable t) {
                // Network failures retry load every 2 s with no limit, except when ssidIsDevice()
                // returns true or the screen is gone.
                if (!ssidIsDevice()) new Handler().postDelayed(() -> { if (!isDestroyed()) load(); }, 2000);
            }
        });
    }

    @Override
    public void response(ArrayList<Gate> gates) {
        // Called after refreshGatesCache(). When checkGate() returns false the user goes to the
        // stories screen; otherwise the screen is filled again.
        if (!checkGate()) {
            Intent gateStoriesIntent = new Intent(this, GateStoriesActivity.class);
            startActivity(gateStoriesIntent);
        } else {
            load();
        }
    }

    @OnClick(R.id.orientationRelativeLayout)
    void onClick() {
        Intent gateOrientationIntent = new Intent(this, GateOrientationSettingsActivity.class);
        // Passing this class's simple name makes the orientation screen clear continueToPairing,
        // so its successful save opens a fresh sensitivity screen and finishes.
        gateOrientationIntent.putExtra("from_activity", getClass().getSimpleName());
        startActivity(gateOrientationIntent);
    }

    @OnClick(R.id.autoLockRelativeRelativeLayout)
    void onAutoLockClick() {
        Intent intent = new Intent(this, AutoLockActivity.class);
        startActivity(intent);
    }

    private void setAutoLockLabel() {
        String value = "";
        // Only the first form entry is read. Its options are scanned for those whose value equals
        // the entry's current value, and the last match's title wins. With no match the label is
        // empty.
        for (OptionsItem optionItem : form.getForms().get(0).getOptions()) {
            if (optionItem.getValue().equals(form.getForms().get(0).getValue())) {
                value = optionItem.getTitle();
            }
        }
        autoLockValue.setText(value);
    }

    private void showSensitivity(String sensitivity) {
        // The name is mapped to one index that picks both the label and the description, so both
        // arrays need at least four entries in the same order. Example: "high" gives index 3. Any
        // other string gives index 0 and keeps the current image.
        int index = 0;

        switch (sensitivity) {
            case "off":
                index = 0;
                sensitivityImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.sensitivity_off));
                break;
            case "low":
                index = 1;
                sensitivityImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.low_sensitivity));
                break;
            case "medium":
                index = 2;
                sensitivityImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.medium_sensitivity));
                break;
            case "high":
                index = 3;
                sensitivityImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.high_sensitivity));
                break;
            default:
                index = 0;
        }

        sensitivityLabel.setText(getResources().getStringArray(R.array.sensitivity_label_array)[index]);
        sensitivityDescriptionTextView.setText(getResources().getStringArray(R.array.sensitivity_description_array)[index]);
    }

    public void updateSensitivity(String sensitivity) {

        // Sends {"gate": {...}} with the Gson form of the sensitivity model; the gate id is read
        // from storage when the call is made.
        Gson gson = new Gson();
        SensitivityDesired sensitivityDesired = new SensitivityDesired();
        sensitivityDesired.setMotionSensitivity(sensitivity);

        JsonElement sensitivityJson = gson.toJsonTree(sensitivityDesired);

        JsonObject sensitivityRoot = new JsonObject();
        sensitivityRoot.add("gate", sensitivityJson);

        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().putGateSettings(getPersistService().getGateById(getPersistService().getSelectedGateId()).getId(), getPersistService().getAccessTokenAsHeader(), sensitivityRoot).enqueue(new Callback<Gate>() {
            @Override
            public void onResponse(@NonNull Call<Gate> call, @NonNull Response<Gate> response) {

                // A 401 goes to the shared handler and the listed client errors show the server
                // details; other codes show no message.
                switch (response.code()) {
                    case 401:
                        handleUnauthorizedError();
                        break;
                    case 400:
                    case 404:
                    case 403:
                    case 422:
                        ExtensionsKt.showErrorPopup(GateSensitivitySettingsActivity.this, R.string.error_save_gate_settings, NetworkUtilsKt.parseErrorDetails(response), null);
                        break;
                    default:
                }
                getPersistService().putGate(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<Gate> call, @NonNull Throwable t) {
                // When ssidIsDevice() returns true no popup is shown.
                if (ssidIsDevice()) return;
                ExtensionsKt.showErrorPopup(GateSensitivitySettingsActivity.this, R.string.error_save_gate_settings, t, null);
            }
        });
    }
}
