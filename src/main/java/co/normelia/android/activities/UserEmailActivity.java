/*
 * The email step of the profile flow: it takes the name from the "name" extra, prefills the stored
 * mobile email, and on submit sends the name and email to the server. A 200 response stores the
 * returned mobile, then opens ProfileActivity or GateStoriesActivity, depending on whether the
 * "from_activity" extra named ProfileActivity. A 401 goes to the shared unauthorized handler, and
 * a 422 shows the first server error and closes the screen. The name survives recreation through
 * the saved instance state.
 */
package co.normelia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.R;
import co.normelia.android.activities.v2.ProfileActivity;
import co.normelia.android.models.Mobile;
import co.normelia.android.pojos.MobileBody;
import co.normelia.android.utils.StringUtils;

import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserEmailActivity extends BaseActivity {
	@BindView(R.id.emailEditText) TextView emailEditText;
	@BindView(R.id.emailButton) Button emailButton;
	Context context;
	String name;
	/**
	 * Decides which screen a successful save leads to.
	 */
	boolean fromProfileActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_email);

		context = this;

		if(getIntent().hasExtra("from_activity") && getIntent().getStringExtra("from_activity").equals(ProfileActivity.class.getSimpleName())) {
			fromProfileActivity = true;
		} else {
			fromProfileActivity = false;
		}

		if(getPersistService().getMobile() != null && getPersistService().getMobile().getEmail() != null && getPersistService().getMobile().getEmail() != "") {
			emailEditText.setText(getPersistService().getMobile().getEmail());
		}

		// On first creation the name comes from the intent; after recreation it comes from the
		// bundle that onSaveInstanceState filled.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();

			if(extras == null) {
				name = null;
			} else {
				name = extras.getString("name");
			}
		} else {
			name = (String) savedInstanceState.getSerializable("name");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("name", name);
	}

	@OnClick(R.id.emailButton)
	public void setEmail() {
		// The typed email is checked before any request is sent.
		String email = emailEditText.getText().toString();

		if(StringUtils.isEmpty(email)) {
			Toast.makeText(this, "You must enter your email address.", Toast.LENGTH_LONG).show();
		} else {
			// The request body wraps a fresh Mobile that holds only the name and the email.
			Mobile m = new Mobile();
			m.setName(name);
			m.setEmail(emailEditText.getText().toString());

			// Update mobile object server side
			getApiCalls().putMobileInformation(getPersistService().getAccessTokenAsHeader(), new MobileBody(m)).enqueue(new Callback<Mobile>() {
				@Override
				public void onResponse(Call<Mobile> call, Response<Mobile> response) {

					// The status checks are separate ifs; codes other than 200, 401 and 422 do
					// nothing else, and the screen stays open.
					if (response.code() == 404) {
						Log.e(TAG, response.errorBody().toString());
					}

					if (response.code() == 401) {
						handleUnauthorizedError();
					}

					if (response.code() == 422) {
						Gson gson = new Gson();
						Mobile mobile;
						try {
							// The 422 error body is parsed as a Mobile to read its errors list. A
							// parse failure, a null, or an empty list is caught and logged, and
							// the screen still closes.
							mobile = gson.fromJson(response.errorBody().string(), Mobile.class);
							Toast.makeText(context, mobile.getErrors().get(0), Toast.LENGTH_SHORT).show();
						} catch (IOException | RuntimeException e) {
							Log.e(TAG, String.valueOf(e.getMessage()));
						}
						finish();
					}

					if (response.code() == 200) {
						// The server's copy of the mobile replaces the stored one before
						// navigating.
						getPersistService().putMobile(response.body());

						Intent intent;
						if(fromProfileActivity) {
							intent  = new Intent(context, ProfileActivity.class);
						} else {
							intent = new Intent(context, GateStoriesActivity.class);
						}

						startActivity(intent);
						finish();
					}
				}

				@Override
				public void onFailure(Call<Mobile> call, Throwable t) {
					// The failure toast is skipped when ssidIsDevice() returns true.
					if(!ssidIsDevice()) {
						Toast.makeText(context, "Unable to save.", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
