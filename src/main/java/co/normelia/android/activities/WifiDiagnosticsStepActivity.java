/*
 * Shows one step of the Wi-Fi diagnostics workflow, chosen by the "step_index" extra from the
 * workflow steps stored in the persist service. The activity moves between steps by starting new
 * instances of itself. buildUI fills the title, image, body and button from the Step, and at index
 * 1 it also starts a Wi-Fi analysis through the analysis SDK, first asking for coarse location
 * permission if that is not granted. The analysis callbacks end in scanSuccessful, which opens the
 * contact screen, or in scanFailed, which opens step 3. Both finish this instance and clear the
 * keep-screen-on flag that runAnalysis set.
 */
package co.normelia.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.R;
import co.normelia.android.models.Step;
import co.normelia.android.utils.FileUtilsKt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garnolix.androidsdk.GarnoLixAnalysisHandler;
import com.garnolix.androidsdk.GarnoLixApi;

public class WifiDiagnosticsStepActivity extends BaseActivity {

    @BindView(R.id.wifiDiagnosticsStepImageView)
    ImageView wifiDiagnosticsStepImageView;
    @BindView(R.id.wifiDiagnosticsStepTitleTextView)
    TextView wifiDiagnosticsStepTitleTextView;
    @BindView(R.id.wifiDiagnosticsStepBodyTextView)
    TextView wifiDiagnosticsStepBodyTextView;
    @BindView(R.id.wifiDiagnosticsStepButton)
    Button wifiDiagnosticsStepButton;
    @BindView(R.id.wifiDiagnosticsStepProgressBar)
    ProgressBar wifiDiagnosticsStepProgressBar;

    /**
     * Holds -1 when no index was passed; in that case no step is loaded and the views keep their
     * layout defaults.
     */
    private int stepIndex;
    private Step step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_diagnostics_step);

        stepIndex = getIntent().getIntExtra("step_index", -1);
        Log.d(TAG, "STEP_INDEX: " + stepIndex);

        // Each level of the constants chain is null-checked before use. The index is passed
        // straight to get(), so an index past the end of the steps list throws
        // IndexOutOfBoundsException.
        if (getPersistService().getApiConstants() != null && getPersistService().getApiConstants().getWorkflows() != null && getPersistService().getApiConstants().getWorkflows().getWifiDiagnostics() != null) {
            if (stepIndex > -1) {
                step = getPersistService().getApiConstants().getWorkflows().getWifiDiagnostics().getSteps().get(stepIndex);
                buildUI();
            }
        } else {
            getConstants();
        }
    }

    private void getConstants() {
        // buildUI reads step, which is still null on this path, so it is only built once a step exists.
        if (step != null) {
            buildUI();
        }
    }

    private void buildUI() {

        // The step's subtitle goes into the title view, and the view is hidden when the subtitle
        // is null.
        if (step.getSubtitle() != null) {
            wifiDiagnosticsStepTitleTextView.setText(step.getSubtitle());
            wifiDiagnosticsStepTitleTextView.setVisibility(View.VISIBLE);
        } else {
            wifiDiagnosticsStepTitleTextView.setVisibility(View.GONE);
        }
        final String url = step.getAssetUrl();
        // The image is loaded only when the URL is non-null, looks like an image and the device
        // has internet. Otherwise the image view keeps the visibility set by the layout.
        // DiskCacheStrategy.RESOURCE keeps the decoded, fitted result in Glide's disk cache.
        if (url != null && FileUtilsKt.isImage(url) && checkInternet(this)) {
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(this)
                    .load(url)
                    .apply(requestOptions)
                    .into(wifiDiagnosticsStepImageView);

            wifiDiagnosticsStepImageView.setVisibility(View.VISIBLE);
        }
        // A null body leaves the text that the layout defines.
        if (step.getBody() != null) {
            wifiDiagnosticsStepBodyTextView.setText(step.getBody());
        }
        if (step.getAction() != null) {
            wifiDiagnosticsStepButton.setText(step.getAction());
            wifiDiagnosticsStepButton.setVisibility(View.VISIBLE);
        } else {
            wifiDiagnosticsStepButton.setVisibility(View.GONE);
        }

        // Only step 1 starts the analysis, and it does so each time the UI is built for that step.
        if (stepIndex == 1) {
            runAnalysis();
        }
    }

    @OnClick(R.id.wifiDiagnosticsStepButton)
    void onButtonClick() {
        // Routing example: step 0 opens 1, which scans, and step 1 opens 2. Step 3, the failure
        // screen, goes back to 1 for a retry. Step 2 leaves the workflow for the stories screen.
        // With index -1 no extra is added, so the new instance also gets -1. This instance is not
        // finished, so each step stays on the back stack.
        Intent intent = new Intent(WifiDiagnosticsStepActivity.this, WifiDiagnosticsStepActivity.class);
        if(stepIndex > -1){
            if(stepIndex == 3){
                intent.putExtra("step_index", 1);
            } else if (stepIndex == 2) {
                Intent stories = new Intent(this, GateStoriesActivity.class);
                // CLEAR_TOP removes the activities above the stories screen if it is already in
                // the task, which drops the stacked step screens.
                stories.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(stories);
                return;
            } else {
                intent.putExtra("step_index", stepIndex + 1);
            }
        }
        startActivity(intent);
    }

    //GarnoLix Code
    public static final int REQUEST_LOCATION_PERMISSION = 0;
    /**
     * Set by runAnalysis and read by fireScan, so fireScan must run only after runAnalysis has
     * created it.
     */
    GarnoLixApi garnoLixApi;

    private void runAnalysis() {

        wifiDiagnosticsStepProgressBar.setVisibility(View.VISIBLE);
        wifiDiagnosticsStepProgressBar.setProgress(0);
        garnoLixApi = GarnoLixApi.getInstance(this, getPersistService().getGarnoLix());
        // The SDK username is the selected gate id as a decimal string, for example 42 becomes
        // "42".
        garnoLixApi.setUsername(Integer.toString(getPersistService().getSelectedGateId()));
        if (getPersistService().getMobile().getEmail() != null) {
            garnoLixApi.setEmail(getPersistService().getMobile().getEmail());
        }
        if (getPersistService().getMobile().getName() != null) {
            garnoLixApi.setName(getPersistService().getMobile().getName(), " ");
        }

        // Keeps the screen on while the scan runs. scanSuccessful and scanFailed both clear the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The permission is requested whether or not a rationale should be shown.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            fireScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored. A denied permission, or an empty result array from a
        // cancelled request, goes to scanFailed.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fireScan();
            } else {
                scanFailed();
            }
        }
    }

    private void fireScan() {
        garnoLixApi.runAnalysis(new GarnoLixAnalysisHandler() {
            @Override
            public void onAnalysisStarted() {

            }

            @Override
            public void onAnalysisProgress(float percentage, int i) {
                // The bar is set from the integer argument, and the float percentage is not used.
                wifiDiagnosticsStepProgressBar.setProgress(i);
            }

            @Override
            public void onAnalysisComplete() {
                scanSuccessful();
            }

            @Override
            public void onDataPersisted() {

            }

            @Override
            public void onErrorAnalysisAlreadyRunning() {
                Log.d(TAG, "Scan failed, already running.");
                scanFailed();
            }

            @Override
            public void onErrorNoWifi() {
                Log.d(TAG, "Scan failed, no wifi.");
                scanFailed();
            }

            @Override
            public void onErrorNoInternetConnection() {
                Log.d(TAG, "Scan failed, no internet.");
                scanFailed();
            }

            @Override
            public void onErrorInvalidApiKey() {
                Log.d(TAG, "Scan failed, invalid api key.");
                scanFailed();
            }

            // A missing permission and disabled location services both end in scanFailed and
            // return false to the SDK.
            @Override
            public boolean onMissingLocationPermission() {
                Log.d(TAG, "Scan failed, missing location permission.");
                scanFailed();
                return false;
            }

            @Override
            public void onWarningBatterySaverOn() {

            }

            @Override
            public boolean onLocationServicesDisabled() {
                Log.d(TAG, "Scan failed, location services disabled.");
                scanFailed();
                return false;
            }
        });
    }

    /**
     * Opens the contact screen with a fixed extra whose key and value are the same string.
     * finish() removes this step, so going back skips it.
     */
    private void scanSuccessful() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = new Intent(this, ContactUsActivity.class);
        intent.putExtra("technical.wifi.diagnostic", "technical.wifi.diagnostic");
        startActivity(intent);
        finish();
    }

    /**
     * Opens step 3, whose button sends the user back to step 1 to retry the scan.
     */
    private void scanFailed() {
        Log.d(TAG, "Scan failed.");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = new Intent(this, WifiDiagnosticsStepActivity.class);
        Log.d(TAG, "Step Index: " + stepIndex);
        intent.putExtra("step_index", 3);
        startActivity(intent);
        finish();
    }
}
