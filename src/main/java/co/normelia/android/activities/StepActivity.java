package co.normelia.android.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;

import co.normelia.android.R;
import co.normelia.android.dialogs.CompatibilityDialogFragment;
import co.normelia.android.models.Step;
import co.normelia.android.models.Tooltip;
import co.normelia.android.utils.FileUtilsKt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * A screen (layout activity_setup) that shows one step of a workflow from the API constants: its
 * title, image or video, body, action button and tooltip. SetupActivity and
 * GateInstallationActivity show their workflows' steps with it.
 */
public abstract class StepActivity extends BaseActivity {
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
    @BindView(R.id.contentRelativeLayout)
    RelativeLayout contentRelativeLayout;
    @BindView(R.id.setupConfirmButton)
    Button setupConfirmButton;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Shows step, which is not null, under the workflow's title.
     */
    protected void displayStep(String title, Step step) {
        contentRelativeLayout.setVisibility(View.VISIBLE);
        headerTextView.setText(title);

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
