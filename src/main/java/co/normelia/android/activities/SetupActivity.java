package co.normelia.android.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.dialogs.CompatibilityDialogFragment;
import co.normelia.android.models.ApiConstants;
import co.normelia.android.models.Step;
import co.normelia.android.models.Tooltip;
import co.normelia.android.utils.FileUtilsKt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one step of the setup workflow, chosen by the persisted setup-step index. Each new step
 * runs as a new instance of this activity on the back stack.
 */
public class SetupActivity extends BaseActivity {
    private Step step;

    @BindView(R.id.headerTextView)
    TextView headerTextView;
    @BindView(R.id.setupBodyTextView)
    TextView setupBodyTextView;
    @BindView(R.id.setupToolTipTextView)
    TextView setupToolTipTextView;
    @BindView(R.id.setupImageView)
    ImageView setupImageView;
    @BindView(R.id.videoContainer)
    ViewGroup videoContainer;
    @BindView(R.id.setupVideoView)
    VideoView setupVideoView;
    @BindView(R.id.loadingRelativeLayout)
    RelativeLayout loadingRelativeLayout;
    @BindView(R.id.contentRelativeLayout)
    RelativeLayout contentRelativeLayout;
    @BindView(R.id.setupConfirmButton)
    Button setupConfirmButton;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        if (getPersistService().getApiConstants() != null &&
                getPersistService().getApiConstants().getWorkflows() != null &&
                getPersistService().getApiConstants().getWorkflows().getSetup() != null &&
                getPersistService().getApiConstants().getWorkflows().getSetup().getSteps() != null) {
            // Throws if the stored index is outside the step list. The step is taken from cached
            // constants when they are present.
            step = getPersistService().getApiConstants().getWorkflows().getSetup().getSteps().get(getPersistService().getSetupStep());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    @Override
    protected void load() {
        // Without a cached step the constants are fetched from the server first; status codes
        // other than 200 and 401 leave the screen unchanged.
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
                        // Assumes the response has non-null workflows, setup and steps, and that
                        // the index is in range; there are no null guards here, unlike in
                        // onCreate.
                        step = response.body().getWorkflows().getSetup().getSteps().get(getPersistService().getSetupStep());
                        if (step != null)
                            doSetupCheck();
                    }
                }

                @Override
                public void onFailure(Call<ApiConstants> call, Throwable t) {
                    // On network failure this calls ssidIsDevice, which is defined outside this
                    // file, and no step is shown.
                    ssidIsDevice();
                }
            });
        } else {
            doSetupCheck();
        }
    }

    public void doSetupCheck() {
        if (step == null) {
            contentRelativeLayout.setVisibility(View.GONE);
            Log.w(TAG, "Step is null");
            return;
        }
        contentRelativeLayout.setVisibility(View.VISIBLE);
        headerTextView.setText(getPersistService().getApiConstants().getWorkflows().getSetup().getTitle());

        String assetUrl = step.getAssetUrl();
        if (assetUrl != null) {
            if (FileUtilsKt.isImage(assetUrl)) {
                showImage(assetUrl);
            } else if (FileUtilsKt.isVideo(assetUrl)) {
                showVideo(assetUrl);
            }
        }

        if (step.getBody() != null) {
            setupBodyTextView.setText(step.getBody());
            setupBodyTextView.setVisibility(View.VISIBLE);
        }

        if (step.getAction() != null) {
            setupConfirmButton.setText(step.getAction());
            setupConfirmButton.setVisibility(View.VISIBLE);
            setupConfirmButton.setClickable(true);
        }

        Tooltip tooltip = step.getTooltip();
        if (tooltip != null && tooltip.getName() != null) {
            setupToolTipTextView.setText(tooltip.getName());
            setupToolTipTextView.setOnClickListener(view -> launchCompatibilityFragment(tooltip.getName(), tooltip.getText()));
            setupToolTipTextView.setVisibility(View.VISIBLE);
            setupToolTipTextView.setClickable(true);
        }
    }

    private void launchCompatibilityFragment(String dialogTitle, String dialogText) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("installation_fragment");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        Fragment dialogFragment = CompatibilityDialogFragment.newInstance(dialogTitle, dialogText);
        fragmentTransaction.add(dialogFragment, "installation_fragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (setupVideoView.isPlaying()) {
            setupVideoView.stopPlayback();
        }

        // At the first step, back goes to the stories screen as a fresh task. Otherwise it moves
        // the persisted index back one before popping, so the previous instance and the index stay
        // in step.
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
        // Steps forward only while the index is below the step count; the new instance then reads
        // the incremented index.
        if (getPersistService().getSetupStep() < getPersistService().getApiConstants().getWorkflows().getSetup().getSteps().size()) {
            getPersistService().setSetupStep(getPersistService().getSetupStep() + 1);
            if (step.getCustomAction() != null && step.getCustomAction().equals("pair")) {
                // Pairing hands off to provisioning without keeping the increment, so coming back
                // shows this same step again.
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

    private void showImage(String url) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        Glide.with(this).load(url).apply(options).into(setupImageView);
        setupImageView.setVisibility(View.VISIBLE);
    }

    private void showVideo(String Url) {
        progressBar.setVisibility(View.VISIBLE);

        videoContainer.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = setupVideoView.getLayoutParams();
        // A 16:9 frame matched to screen width, e.g. 1080 px wide gives 607 px tall after
        // truncation.
        double resolution = 9d / 16d;
        params.height = (int) (getResources().getDisplayMetrics().widthPixels * resolution);
        setupVideoView.setLayoutParams(params);

        if (FileUtilsKt.isRemoteFile(Url)) {
            setupVideoView.setVideoURI(Uri.parse(Url));
        } else {
            setupVideoView.setVideoPath(Url);
        }

        setupVideoView.setOnPreparedListener(mp -> {
            progressBar.setVisibility(View.GONE);
            // Looping is set once playback is ready, and the spinner is hidden at that point.
            mp.setLooping(true);
        });
        setupVideoView.start();
        setupImageView.setVisibility(View.GONE);
    }
}
