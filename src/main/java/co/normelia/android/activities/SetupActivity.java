/*
 * Shows one step of the setup workflow held in the cached API constants, chosen by the index
 * stored as the setup step. Each forward move raises that index and starts a new SetupActivity,
 * and each back press lowers it, so the stored index follows the instance on top. When the
 * constants are not cached, load fetches them first. A step whose custom action is pair hands over
 * to provisioning instead of advancing.
 */
package co.normelia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.models.ApiConstants;
import co.normelia.android.models.Step;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetupActivity extends StepActivity {
    private Step step;

    @BindView(R.id.loadingRelativeLayout)
    RelativeLayout loadingRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        // Each level is checked in turn; if any is missing, step stays null and load fetches the
        // constants.
        if (getPersistService().getApiConstants() != null &&
                getPersistService().getApiConstants().getWorkflows() != null &&
                getPersistService().getApiConstants().getWorkflows().getSetup() != null &&
                getPersistService().getApiConstants().getWorkflows().getSetup().getSteps() != null) {
            // The index is read once here, so this instance keeps its step even after later
            // screens change the stored index.
            step = getPersistService().getApiConstants().getWorkflows().getSetup().getSteps().get(getPersistService().getSetupStep());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it.
        this.setIntent(intent);
    }

    @Override
    protected void load() {
        // Fetches constants only when onCreate found no step; status codes other than 401 and 200
        // leave the screen unchanged.
        if (step == null) {
            NormeLiaApplication.getInstance().changeApiBaselink(false);
            Call<ApiConstants> call_type = getApiCalls().getApiConstants(getPersistService().getAccessTokenAsHeader());
            call_type.enqueue(new Callback<ApiConstants>() {
                @Override
                public void onResponse(Call<ApiConstants> call, Response<ApiConstants> response) {
                    if (response.code() == 401) {
                        handleUnauthorizedError();
                    } else if (response.code() == 200) {
                        getPersistService().setApiConstants(response.body());
                        // Applies the stored index to the fresh step list, as onCreate does.
                        step = response.body().getWorkflows().getSetup().getSteps().get(getPersistService().getSetupStep());
                        if (step != null)
                            doSetupCheck();
                    }
                }

                @Override
                public void onFailure(Call<ApiConstants> call, Throwable t) {
                    // A network failure goes to ssidIsDevice instead of showing a step.
                    ssidIsDevice();
                }
            });
        } else {
            doSetupCheck();
        }
    }

    /**
     * Renders the current step under the setup workflow's title; with no step it hides the content
     * area and returns.
     */
    public void doSetupCheck() {
        if (step == null) {
            contentRelativeLayout.setVisibility(View.GONE);
            Log.w(TAG, "Step is null");
            return;
        }
        displayStep(getPersistService().getApiConstants().getWorkflows().getSetup().getTitle(), step);
    }

    @Override
    public void onBackPressed() {
        if (setupVideoView.isPlaying()) {
            setupVideoView.stopPlayback();
        }

        // At the first step, back leaves setup for GateStoriesActivity in a cleared task with the
        // index held at 0. At any other step the index drops by one before the default back
        // returns to the previous instance, which still shows its own step.
        if (getPersistService().getSetupStep() == 0) {
            getPersistService().setSetupStep(0);
            Intent setupIntent = new Intent(this, GateStoriesActivity.class);
            setupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(setupIntent);
            finish();
        } else {
            int currentStep = getPersistService().getSetupStep() - 1;
            getPersistService().setSetupStep(currentStep);
            super.onBackPressed();
        }
    }

    @OnClick(R.id.setupConfirmButton)
    void onBeginClick() {
        // Steps forward only while a next step exists (pairing may start from any step); the new
        // instance then reads the incremented index.
        if (getPersistService().getSetupStep() + 1 < getPersistService().getApiConstants().getWorkflows().getSetup().getSteps().size()
                || (step.getCustomAction() != null && step.getCustomAction().equals("pair"))) {
            // Example with a pair step at index 2 of 3: 3 < 3 fails but the pair check passes, and
            // the index goes to 3 and back to 2, so provisioning starts while the stored step
            // stays on the pairing step.
            getPersistService().setSetupStep(getPersistService().getSetupStep() + 1);
            if (step.getCustomAction() != null && step.getCustomAction().equals("pair")) {
                getPersistService().setSetupStep(getPersistService().getSetupStep() - 1);
                Intent provisioningIntent = new Intent(this, ProvisionActivity.class);
                provisioningIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(provisioningIntent);
            } else {
                Intent setupIntent = new Intent(this, SetupActivity.class);
                startActivity(setupIntent);
            }
        }
    }
}
