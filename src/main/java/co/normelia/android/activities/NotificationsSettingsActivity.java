/*
 * Shows the Knock and Motion alert settings for the selected gate and saves changes back to the
 * server. load() highlights the settings tab and fetches the gate's tenant settings, which fill
 * the shared settings list the adapter displays. A tap on a row sends both mute flags in one
 * request. isMuteKnock and isMuteMotion hold the last loaded or sent values, so the row not tapped
 * is resent unchanged. When no valid gate is selected, resetGateCache reloads the gate list,
 * reselects a gate and retries the fetch.
 */
package co.normelia.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.adapters.NotificationsAdapter;
import co.normelia.android.decorations.DividerItemDecoration;
import co.normelia.android.models.NotificationSetting;
import co.normelia.android.models.Tenant;
import co.normelia.android.pojos.RequestTenant;
import co.normelia.android.pojos.ResponseGates;
import co.normelia.android.utils.ExtensionsKt;
import co.normelia.android.utils.NetworkUtilsKt;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsSettingsActivity extends NavActivity
{
	private RecyclerView mRecyclerView;
	/**
	 * Shared with the adapter by reference: rows change by editing this list and then calling
	 * notifyDataSetChanged.
	 */
	private ArrayList<NotificationSetting> settings;
	private NotificationsAdapter adapter;

	private ProgressBar progressBar;

	private boolean isMuteKnock;
	private boolean isMuteMotion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notification_settings);

		settings = new ArrayList<>();

		mRecyclerView = findViewById(R.id.mRecyclerView);

		DividerItemDecoration itemDecoration = new DividerItemDecoration(this, R.drawable.line_divider_very_light);
		mRecyclerView.addItemDecoration(itemDecoration);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		adapter = new NotificationsAdapter(settings);

		adapter.setOnNotificationClickListener(layout ->
		{
			Tenant tenant = new Tenant();

			TextView settingsTitle = layout.findViewById(R.id.settingsTitle);
			SwitchCompat settingsSwitch = layout.findViewById(R.id.settingsSwitch);

			// Rows are told apart by title text: Knock matches case-insensitively, and any other
			// title is taken as Motion. A checked switch means alerts on, so a checked switch
			// gives a mute flag of false.
			if(settingsTitle.getText().toString().equalsIgnoreCase("knock"))
				isMuteKnock = !settingsSwitch.isChecked();
			else
				isMuteMotion = !settingsSwitch.isChecked();

			tenant.setMuteKnock(isMuteKnock);
			tenant.setMuteMotion(isMuteMotion);

			RequestTenant requestTenant = new RequestTenant();

			requestTenant.setTenant(tenant);

			NormeLiaApplication.getInstance().changeApiBaselink(false);
			getApiCalls().putSettings(getPersistService().getSelectedGateId(), getPersistService().getAccessTokenAsHeader(), requestTenant).enqueue(new Callback<Void>() {
				@Override
				public void onResponse(Call<Void> call, Response<Void> response) {
					switch (response.code())
					{
						// Every status not listed reports success when it is one; other errors such
						// as 500 show the same popup as the listed ones.
						default:
							if(response.isSuccessful())
								Toast.makeText(NotificationsSettingsActivity.this, "Settings saved.", Toast.LENGTH_SHORT).show();
							else
								ExtensionsKt.showErrorPopup(NotificationsSettingsActivity.this, R.string.error_save_settings, NetworkUtilsKt.parseErrorDetails(response), null);
							break;
						case 401:
							handleUnauthorizedError();
							break;
						case 403:
						case 404:
						case 422:
							ExtensionsKt.showErrorPopup(NotificationsSettingsActivity.this, R.string.error_save_settings, NetworkUtilsKt.parseErrorDetails(response), null);
							break;
					}
				}

				@Override
				public void onFailure(Call<Void> call, Throwable t) {
					// While ssidIsDevice() is true, a failed save is dropped silently, with no log
					// or popup.
					if(ssidIsDevice())
						return;

					Log.d(TAG, "ERROR: " + t.getLocalizedMessage());
					ExtensionsKt.showErrorPopup(NotificationsSettingsActivity.this, R.string.error_no_internet, t, null);
				}
			});
		});

		mRecyclerView.setAdapter(adapter);

		progressBar = findViewById(R.id.progress_bar);
	}

	@Override
	protected void load()
	{
		settingsNavImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.settings_selected));
		getNotificationsSettings();
	}

	private void getNotificationsSettings()
	{
		// With no valid gate selected, no settings request is made. The gate list is reloaded
		// instead, and the fetch is retried from there.
		if(!checkGate()) { resetGateCache(); return; }

		NormeLiaApplication.getInstance().changeApiBaselink(false);
		getApiCalls().getSettings(getPersistService().getSelectedGateId(), getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<Tenant>() {
			@Override
			public void onResponse(Call<Tenant> call, Response<Tenant> response) {
				switch (response.code())
				{
					default:
					{
						// An unlisted error such as 500 has no body: its popup alone is shown.
						if(!response.isSuccessful())
						{
							ExtensionsKt.showErrorPopup(NotificationsSettingsActivity.this, R.string.error_get_settings, NetworkUtilsKt.parseErrorDetails(response), null);
							break;
						}

						// Clearing first keeps a repeated load, such as a retry, from doubling the
						// rows.
						if(!settings.isEmpty())
							settings.clear();

						NotificationSetting motion = new NotificationSetting();
						motion.setTitle("Motion");

						Tenant responseTenant = response.body();

						isMuteMotion = responseTenant.getMuteMotion();

						motion.setMute(isMuteMotion);
						motion.setDescription("Alert when motion is detected.");

						NotificationSetting knock = new NotificationSetting();
						knock.setTitle("Knock");

						isMuteKnock = responseTenant.getMuteKnock();

						knock.setMute(isMuteKnock);
						knock.setDescription("Alert when door bell is ringing.");

						// Knock is added before Motion, so Knock is the first row.
						settings.add(knock);
						settings.add(motion);

						adapter.notifyDataSetChanged();

						// Only a successful load hides the progress bar and shows the list.
						progressBar.setVisibility(View.GONE);
						mRecyclerView.setVisibility(View.VISIBLE);
						break;
					}
					case 401:
						handleUnauthorizedError();
						break;
					case 403:
					case 404:
					case 422:
						Log.e(TAG, response.message());
						// Unlike the other error paths, these statuses pass resetGateCache to the
						// popup as its last argument.
						ExtensionsKt.showErrorPopup(NotificationsSettingsActivity.this, R.string.error_get_settings, NetworkUtilsKt.parseErrorDetails(response), NotificationsSettingsActivity.this::resetGateCache);
						break;
				}
			}

			@Override
			public void onFailure(Call<Tenant> call, Throwable t) {
				if(ssidIsDevice())
					return;
				
				ExtensionsKt.showErrorPopup(NotificationsSettingsActivity.this, R.string.error_no_internet, t, null);
				// Keeps retrying every 3 seconds until a response arrives or the screen is
				// destroyed; there is no retry limit.
				retryGetSettings();
			}
		});
	}

	private void retryGetSettings() 
	{
		android.os.Handler handler = new Handler(Looper.getMainLooper());
		// Posted on the main looper so the retry runs on the UI thread, 3000 ms later, unless the
		// screen is gone by then.
		handler.postDelayed(() -> { if(!isDestroyed()) getNotificationsSettings(); }, 3000);
	}
	
	/**
	 * Replaces the stored gates with the server's list and then refetches the settings. This
	 * completes the loop that starts when checkGate fails: getNotificationsSettings, then
	 * resetGateCache, then autoSelectGateId if the selection is still invalid, then
	 * getNotificationsSettings again after 3 s.
	 */
	protected void resetGateCache()
	{
		NormeLiaApplication.getInstance().changeApiBaselink(false);
		getApiCalls().getGates(getPersistService().getAccessTokenAsHeader()).enqueue(new Callback<ResponseGates>() {
			@Override
			public void onResponse(Call<ResponseGates> call, Response<ResponseGates> response) {
				switch (response.code())
				{
					case 401:
						handleUnauthorizedError();
						break;
					default:
					{
						// An error such as 500 or 403 has no body: its popup alone is shown.
						if(!response.isSuccessful())
						{
							ExtensionsKt.showErrorPopup(NotificationsSettingsActivity.this, R.string.error_load_gates, NetworkUtilsKt.parseErrorDetails(response), null);
							break;
						}

						ResponseGates responseGates = response.body();

						// An empty list and a 404 both lead to openCreateGate, and no settings
						// retry follows.
						if(responseGates.getGates().isEmpty())
							openCreateGate();
						else
						{
							// The old gates are cleared before the new list is stored, so gates
							// the server no longer returns are dropped.
							getPersistService().clearGates();
							getPersistService().putGates(responseGates.getGates());

							if(!checkGate()) getPersistService().autoSelectGateId();

							retryGetSettings();
						}
						break;
					}
					// Switch cases match by value, so 404 reaches this case even though it is
					// written after default.
					case 404:
						openCreateGate();
						break;
				}
			}

			@Override
			public void onFailure(Call<ResponseGates> call, Throwable t) {
				if(ssidIsDevice())
					return;

				Log.e(TAG, String.valueOf(t.getMessage()));
				ExtensionsKt.showErrorPopup(NotificationsSettingsActivity.this, R.string.error_load_gates, t, null);
			}
		});
	}
}
