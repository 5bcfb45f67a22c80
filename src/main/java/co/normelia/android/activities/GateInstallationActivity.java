package co.normelia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.OnClick;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.models.ApiConstants;
import co.normelia.android.models.Gate;
import co.normelia.android.models.Installation;
import co.normelia.android.models.IsInstalled;
import co.normelia.android.models.Step;
import co.normelia.android.utils.ExtensionsKt;
import co.normelia.android.utils.NetworkUtilsKt;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one step of the installation workflow (workflows.installation of the API constants),
 * chosen by the persisted installation-step index; each new step runs as a new instance of this
 * activity on the back stack, as in SetupActivity. While the flow runs, a knock opens the live
 * view (MyFirebaseMessagingService), and leaving the live view or saving the orientation moves the
 * flow on by one step and comes back here. After the last step the gate is marked installed and
 * the stories screen opens.
 */
public class GateInstallationActivity extends StepActivity {
    /**
     * A step with this custom action is done on the orientation screen, which comes back here.
     */
    private static final String ACTION_ORIENTATION = "orientation";

    private Installation installation;
    private Step step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        NormeLiaApplication.setInInstallationView(true);
        setInstallationData();
    }

    @Override
    protected void load() {
        // Without cached constants they are fetched first; other codes than 200 and 401 leave the
        // screen as it is.
        if (installation == null) {
            NormeLiaApplication.getInstance().changeApiBaselink(false);
            getApiCalls().getApiConstants(getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<ApiConstants>() {
                @Override
                public void onResponse(@NonNull Call<ApiConstants> call, @NonNull Response<ApiConstants> response) {
                    if (response.code() == 401) {
                        handleUnauthorizedError();
                    } else if (response.code() == 200 && response.body() != null) {
                        getPersistService().setApiConstants(response.body());
                        setInstallationData();
                        showStep();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiConstants> call, @NonNull Throwable t) {
                    ssidIsDevice();
                }
            });
        } else {
            showStep();
        }
    }

    private void setInstallationData() {
        if (getPersistService().getApiConstants() != null && getPersistService().getApiConstants().getWorkflows() != null) {
            installation = getPersistService().getApiConstants().getWorkflows().getInstallation();
        }
        step = null;
        if (installation != null && installation.getSteps() != null) {
            int index = getPersistService().getInstallationStep();
            if (index >= 0 && index < installation.getSteps().size()) {
                step = installation.getSteps().get(index);
            }
        }
    }

    private void showStep() {
        if (step == null) {
            // Past the last step (the live view or the orientation screen moved the index on).
            if (installation != null && installation.getSteps() != null
                    && getPersistService().getInstallationStep() >= installation.getSteps().size()) {
                finishInstallation();
            } else {
                contentRelativeLayout.setVisibility(View.GONE);
                Log.w(TAG, "Step is null");
            }
            return;
        }
        displayStep(installation.getTitle(), step);
    }

    @OnClick(R.id.setupConfirmButton)
    void onConfirmClick() {
        if (step == null) {
            return;
        }
        if (ACTION_ORIENTATION.equals(step.getCustomAction())) {
            // The orientation screen moves the index on after its save and opens the next step.
            Intent orientationIntent = new Intent(this, GateOrientationSettingsActivity.class);
            orientationIntent.putExtra("continue_installation", true);
            startActivity(orientationIntent);
            return;
        }
        int next = getPersistService().getInstallationStep() + 1;
        getPersistService().setInstallationStep(next);
        if (next >= installation.getSteps().size()) {
            finishInstallation();
        } else {
            startActivity(new Intent(this, GateInstallationActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        if (setupVideoView.isPlaying()) {
            setupVideoView.stopPlayback();
        }
        // Back from the first step leaves the flow; from a later step it goes back one step.
        int index = getPersistService().getInstallationStep();
        if (index <= 0) {
            getPersistService().setInstallationStep(0);
            NormeLiaApplication.setInInstallationView(false);
        } else {
            getPersistService().setInstallationStep(index - 1);
        }
        super.onBackPressed();
    }

    /**
     * Marks the selected gate installed (PUT gates/{id} with is_installed), then opens the stories
     * screen as a fresh task.
     */
    private void finishInstallation() {
        IsInstalled isInstalled = new IsInstalled();
        isInstalled.setInstalled(true);
        JsonObject root = new JsonObject();
        root.add("gate", new Gson().toJsonTree(isInstalled));

        setupConfirmButton.setEnabled(false);
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().putGateSettings(getPersistService().getSelectedGateId(), getPersistService().getAccessTokenAsHeader(), root).enqueue(new Callback<Gate>() {
            @Override
            public void onResponse(@NonNull Call<Gate> call, @NonNull Response<Gate> response) {
                setupConfirmButton.setEnabled(true);
                if (response.code() == 401) {
                    handleUnauthorizedError();
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    ExtensionsKt.showErrorPopup(GateInstallationActivity.this, R.string.error_save_gate_settings, NetworkUtilsKt.parseErrorDetails(response), null);
                    return;
                }
                getPersistService().putGate(response.body());
                getPersistService().setInstallationStep(0);
                NormeLiaApplication.setInInstallationView(false);
                Intent storiesIntent = new Intent(GateInstallationActivity.this, GateStoriesActivity.class);
                storiesIntent.putExtra("from_installation", true);
                storiesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(storiesIntent);
                finish();
            }

            @Override
            public void onFailure(@NonNull Call<Gate> call, @NonNull Throwable t) {
                setupConfirmButton.setEnabled(true);
                if (ssidIsDevice()) return;
                ExtensionsKt.showErrorPopup(GateInstallationActivity.this, R.string.error_save_gate_settings, t, null);
            }
        });
    }
}
