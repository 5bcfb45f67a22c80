/*
 * Shows the first step of the provision workflow kept in the cached API constants: a title, a
 * scrollable body, a button label, an optional tooltip that opens a dialog and an optional looping
 * video. onCreate reads the cached step. load() renders it at once, or, when none is cached,
 * fetches the constants, stores them and reads them again, retrying every 3 s on network failure.
 * The confirm button opens ProvisioningSelectGateActivity in a new task.
 */
package co.normelia.android.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import co.normelia.android.models.Provision;
import co.normelia.android.models.Step;
import co.normelia.android.utils.FileUtilsKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProvisionActivity extends BaseActivity 
{

	@BindView(R.id.headerTextView)
	TextView headerTextView;

	@BindView(R.id.contentRelativeLayout)
	RelativeLayout contentRelativeLayout;

	@BindView(R.id.resetVideoView)
	VideoView resetVideoView;

	@BindView(R.id.progress_bar)
	ProgressBar progressBar;

	@BindView(R.id.resetBodyTextView)
	TextView resetBodyTextView;

	@BindView(R.id.resetConfirmButton)
	Button resetConfirmButton;

	@BindView(R.id.resetToolTipTextView)
	TextView resetToolTipTextView;

	private Step step;

	private Provision provision;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reset);

		setProvisioningData();
	}

	@Override
	protected void load()
	{
		if(step == null)
		{
			NormeLiaApplication.getInstance().changeApiBaselink(false);
			getApiCalls().getApiConstants(getPersistService().getHeader()).enqueue(new Callback<ApiConstants>() {
				@Override
				public void onResponse(Call<ApiConstants> call, Response<ApiConstants> response) {
					switch (response.code())
					{
						case 200:
							getPersistService().setApiConstants(response.body());

							// This local step shadows the field and only serves as a null check on
							// the setup step at the stored index. setProvisioningData then reads
							// the provision step itself from the constants just stored.
							Step step = response.body().getWorkflows().getSetup().getSteps().get(getPersistService().getSetupStep());
							
							if(step == null)
								return;

							setProvisioningData();
							// Constants without a provision step end here, and nothing is
							// rendered.
							if(ProvisionActivity.this.step == null)
								return;
							doSetup();
							break;

						case 401:
							handleUnauthorizedError();
							break;
						// Other statuses are ignored: nothing is rendered and no retry is
						// scheduled.
						default:
							break;
					}
				}

				@Override
				public void onFailure(Call<ApiConstants> call, Throwable t) {
					// Retry after a delay.
					android.os.Handler handler = new android.os.Handler();
					// Retries indefinitely every 3 seconds until constants load or the screen is gone.
					handler.postDelayed(() -> { if (!isDestroyed()) load(); }, 3000);
				}
			});
		} else {
			doSetup();
		}
	}

	@OnClick(R.id.resetConfirmButton)
	void confirmClick()
	{
		Intent selectGateIntent = new Intent(this, ProvisioningSelectGateActivity.class);
		selectGateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(selectGateIntent);
	}

	private void doSetup()
	{
		contentRelativeLayout.setVisibility(View.VISIBLE);

		// The title comes from the workflow and the rest from its first step. Each piece is set
		// only when present, so a missing field keeps the layout's default.
		if(provision != null)
			headerTextView.setText(provision.getTitle());
		
		if(step.getBody() != null) {
			resetBodyTextView.setMovementMethod(new ScrollingMovementMethod());
			resetBodyTextView.setText(step.getBody());
		}

		if(step.getAction() != null)
			resetConfirmButton.setText(step.getAction());

		if(step.getTooltip() != null && step.getTooltip().getName() != null)
		{
			resetToolTipTextView.setText(step.getTooltip().getName());
			resetToolTipTextView.setOnClickListener(view ->
			{
				launchCompatibilityFragment(step.getTooltip().getName(), step.getTooltip().getText());
			});

			resetToolTipTextView.setVisibility(View.VISIBLE);
			resetToolTipTextView.setClickable(true);
		}

		String assetUrl = step.getAssetUrl();
		if(assetUrl != null && FileUtilsKt.isVideo(assetUrl))
		{
			progressBar.setVisibility(View.VISIBLE);

			int deviceWidth = getResources().getDisplayMetrics().widthPixels;

			ViewGroup.LayoutParams params = resetVideoView.getLayoutParams();
			// The height is 16:9 of the screen width: a 1080-pixel-wide screen gives 1080 * 9 / 16
			// = 607.5, which is truncated to 607.
			params.height = (int) (deviceWidth * 9d / 16d);

			resetVideoView.setLayoutParams(params);

			resetVideoView.setVideoPath(assetUrl);
			// The spinner stays until the video is prepared; then playback loops.
			resetVideoView.setOnPreparedListener(mediaPlayer -> {
				progressBar.setVisibility(View.GONE);
				mediaPlayer.setLooping(true);
			});

			resetVideoView.start();
			resetVideoView.setVisibility(View.VISIBLE);
		}
	}

	private void launchCompatibilityFragment(String name, String text)
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Removing a shown copy in the same transaction keeps at most one tooltip dialog with this
		// tag.
		Fragment prev = getFragmentManager().findFragmentByTag("compatibility_fragment");
		if (null != prev) {
			ft.remove(prev);
		}

		ft.addToBackStack(null);

		DialogFragment df = CompatibilityDialogFragment.newInstance(name, text);
		df.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		ft.add(df, "compatibility_fragment");
		// Commits even after the activity state is saved, where commit() would throw.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Leaves provision and step unchanged when the constants, workflows or steps are missing.
	 * load() then sees a null step and fetches the constants.
	 */
	private void setProvisioningData()
	{
		if(getPersistService().getApiConstants() != null && getPersistService().getApiConstants().getWorkflows() != null)
			provision = getPersistService().getApiConstants().getWorkflows().getProvision();

		if(provision != null && provision.getSteps() != null && !provision.getSteps().isEmpty())
			step = provision.getSteps().get(0);
	}
}
