/*
 * Sends the access token from the start Intent, together with the code the user types, to
 * confirmSession. On success it stores the returned token and confirmation time, loads
 * configurations and opens AccountUpdateActivity. While the request runs the form is hidden, the
 * button is disabled and a progress view is shown, and each response puts them back. Failures show
 * an error popup built from the response or the exception.
 */
package co.normelia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.activities.v2.AccountUpdateActivity;
import co.normelia.android.pojos.v2.ConfirmResponse;
import co.normelia.android.utils.ExtensionsKt;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmAccessTokenActivity extends BaseActivity {

    @BindView(R.id.confirmLayout)
    LinearLayout confirmLayout;

    @BindView(R.id.confirm_access)
    EditText confirmAccess;

    @BindView(R.id.confirm_button)
    Button confirmButton;

    @BindView(R.id.progressBar)
    RelativeLayout progressBar;

    private String accessToken;

    /**
     * The extra key "access_token" must match the key onCreate looks up.
     */
    public static void start(Context c, String accessToken) {
        Intent intent = new Intent(c, ConfirmAccessTokenActivity.class);
        intent.putExtra("access_token", accessToken);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the extra it opens SignupActivity and finishes; the layout is still set
        // afterwards.
        if (intent.hasExtra("access_token")) {
            accessToken = intent.getStringExtra("access_token");
        } else {
            startActivity(new Intent(this, SignupActivity.class));
            finish();
        }
        setContentView(R.layout.activity_confirm_access_token);
        confirmAccess.requestFocus();

    }

    @OnClick(R.id.confirm_button)
    public void setConfirmAccess() {
        if (TextUtils.isEmpty(confirmAccess.getText().toString())) {
            Toast.makeText(this, R.string.confirmation_empty, Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled so the request cannot be sent twice; both callbacks enable it again.
        confirmButton.setEnabled(false);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(confirmAccess.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        confirmLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().confirmSession(accessToken, confirmAccess.getText().toString()).enqueue(new Callback<ConfirmResponse>() {
            @Override
            public void onResponse(Call<ConfirmResponse> call, Response<ConfirmResponse> response) {
                Log.d(TAG, "Response code: " + response.code());
                confirmLayout.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                ConfirmResponse body = response.body();

                // Success needs a 200 code, a parsed body and no error field in that body.
                if (response.code() == 200 && body != null && body.getError() == null) {
                    confirmButton.setEnabled(true);
                    getPersistService().putAccessToken(body.getAccessToken());
                    getPersistService().putConfirmedAt(body.getConfirmedAt());
                    initConfigurations(() -> {
                        startActivity(new Intent(ConfirmAccessTokenActivity.this, AccountUpdateActivity.class));
                        finish();
                    });
                } else {
                    // A parsed body with an error gets the oops title, and a missing body gets the
                    // generic error title.
                    String title = getString(body != null ? R.string.text_oops : R.string.title_error_dialog);
                    String message = body != null && body.getError() != null ?
                            body.getError() : getString(R.string.confirmation_invalid);
                    String report;
                    try {
                        // The report uses the body's error if present, otherwise the error body
                        // text. A null error body or a read failure falls back to the HTTP status
                        // message, so a 500 with no error body gives "Error 500: " plus that
                        // message.
                        report = "Error " + response.code() + ": " + (body != null && body.getError() != null ? body.getError() : response.errorBody().string());
                    } catch (NullPointerException | IOException e) {
                        Log.e(TAG, "onResponse: ", e);
                        report = "Error " + response.code() + ": " + response.message();
                    }
                    ExtensionsKt.showErrorPopup(ConfirmAccessTokenActivity.this, title, message, report, null);
                }
            }

            @Override
            public void onFailure(Call<ConfirmResponse> call, Throwable t) {
                if (ssidIsDevice()) return;
                Log.e(TAG, "onFailure: ", t);
                confirmLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                confirmButton.setEnabled(true);
                ExtensionsKt.showErrorPopup(ConfirmAccessTokenActivity.this, R.string.error_no_internet, t, null);
            }
        });

    }
}
