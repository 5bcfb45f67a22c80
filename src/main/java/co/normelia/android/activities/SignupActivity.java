/*
 * Collects a phone number with a country picker, checks its length, stores it with the country
 * name, and posts a password-grant session request whose access token opens
 * ConfirmAccessTokenActivity. onCreate either waits for API constants through initConfigurations,
 * whose onConfigured callback shows the terms prompt, or shows the prompt at once and restores the
 * last saved number and country. setPhoneNumber swaps the form for the progress view, and both
 * network callbacks swap it back before opening the next screen or an error popup.
 */
package co.normelia.android.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.models.Mobile;
import co.normelia.android.pojos.InitConfigurationsCallback;
import co.normelia.android.pojos.v2.ConfirmResponse;
import co.normelia.android.pojos.v2.PostSessionRequest;
import co.normelia.android.utils.ExtensionsKt;
import co.normelia.android.utils.NetworkUtilsKt;
import co.normelia.android.utils.UuidUtils;
import co.normelia.android.utils.ViewUtilsKt;

import com.hbb20.CountryCodePicker;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends BaseActivity implements InitConfigurationsCallback {

    @BindView(R.id.phone_number)
    EditText phoneNumber;
    @BindView(R.id.signupLayout)
    LinearLayout signupLayout;
    @BindView(R.id.progressBar)
    RelativeLayout progressBar;
    @BindView(R.id.ccp)
    CountryCodePicker ccp;
    @BindView(R.id.confirmDescriptionTextView)
    TextView confirmDescriptionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        phoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneNumber.requestFocus();
        
        // showTOS reads getApiConstants().getTranslations(), so without cached constants the
        // method returns after requesting configuration. On that path the default country, the
        // saved number and the input filter below are not set.
        if (getPersistService().getApiConstants() == null) {
            initConfigurations(this);
            return;
        }

        showTOS();

        // Set default Country
        String countryName = Locale.getDefault().getCountry();
        // Selects the picker country from the device locale's region code.
        ccp.setCountryForNameCode(countryName != null ? countryName : Locale.US.getCountry());

        // Last number saved
        String phoneStored = getPersistService().getUsername();
        // Example: stored "+447911123456" makes setFullNumber select +44. Dropping the 3
        // characters of "+44" leaves "7911123456" in the field. This relies on the username being
        // saved with the plus-prefixed code, as setSessionToken does.
        if (phoneStored != null) {
            // Recreate full number
            ccp.setFullNumber(phoneStored);
            // Set the phone number without country code
            phoneNumber.setText(phoneStored.substring(ccp.getSelectedCountryCodeWithPlus().length()));
            // Set the last Country Saved
            String countryFromServer = getPersistService().getCountryName();
            // The stored name is the picker's country name. It is compared, ignoring case, with
            // each ISO region's display name in the default locale, and the first match overrides
            // the country chosen by setFullNumber. This matters where one code covers several
            // countries, such as +1.
            if (countryFromServer != null) {
                for (String iso : Locale.getISOCountries()) {
                    Locale l = new Locale("", iso);
                    if (countryFromServer.equalsIgnoreCase(l.getDisplayCountry())) {
                        ccp.setCountryForNameCode(iso);
                        break;
                    }
                }
            }
        }

        ViewUtilsKt.addPhoneNumberInputFilter(phoneNumber, ccp);
    }

    @Override
    public void onConfigured() {
        showTOS();
    }

    /**
     * The prompt is HTML. LinkMovementMethod makes the links inside it tappable, and nothing is
     * set when translations are missing.
     */
    private void showTOS() {
        if (getPersistService().getApiConstants().getTranslations() != null) {
            confirmDescriptionTextView.setText(
                    fromHtml(getPersistService().getApiConstants().getTranslations().getTosAgreementPrompt())
            );

            confirmDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // API 24 and later need the flags overload, with legacy mode. Older versions only have the
        // one-argument form, hence the deprecation suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    @Override
    protected void load() {
        // Restores the input state: form shown, progress overlay hidden.
        signupLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @OnClick(R.id.signupButton)
    public void setPhoneNumber() {
        String number = phoneNumber.getText().toString();

        // Reject an empty phone number
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(this, "You must enter your phone number.", Toast.LENGTH_LONG).show();
            return;
        }

        // The phone number including country code must have between 5 and 14 digits
        int totalNumCount = number.length() + ccp.getSelectedCountryCode().length();
        if (totalNumCount < 5 || totalNumCount > 14) {
            Toast.makeText(this, "You must enter a number between 5 and 14 characters, including country code.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Hide the keyboard
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        signupLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The full number is the plus-prefixed code followed by the typed digits, for example
        // "+44" + "7911123456".
        setSessionToken(ccp.getSelectedCountryCodeWithPlus() + number, ccp.getSelectedCountryName());
    }

    private void setSessionToken(final String mobileNumber, String countryName) {
        final Mobile mobile = new Mobile();
        final String deviceId = UuidUtils.getDeviceUuid(this);
        mobile.setDeviceUuid(deviceId + "x");

        // Username and country are saved before the request, so the next onCreate restores them
        // even if the request fails.
        persistService.setUsername(mobileNumber);
        persistService.setCountryName(countryName);

        String clientId = persistService.getClientId();

        String deviceUuid = mobile.getDeviceUuid();

        // Change the base link
        NormeLiaApplication.getInstance().changeApiBaselink(false);

        // Retrofit on Android delivers these callbacks on the main thread, which is why they touch
        // views directly.
        getApiCalls().postSession(new PostSessionRequest("password", deviceUuid, mobileNumber, clientId)).enqueue(new Callback<ConfirmResponse>() {
            @Override
            public void onResponse(@NonNull Call<ConfirmResponse> call, Response<ConfirmResponse> response) {
                progressBar.setVisibility(View.GONE);
                signupLayout.setVisibility(View.VISIBLE);
                String errorMessage = getString(R.string.error_old_login);
                // Only 200, 400, 401 and 404 lead to a popup; any other status just puts the form
                // back.
                switch (response.code()) {
                    case 200:
                        ConfirmResponse body = response.body();
                        if (isResponseSuccess(body)) {
                            String accessToken = body.getAccessToken();
                            startConfirmActivity(accessToken);
                        } else {
                            // A null body gives the default message with empty details. A body
                            // whose error is null falls back to the default message plus details
                            // parsed from the response.
                            String errorBodyMessage = body != null ? body.getError() : errorMessage;
                            ExtensionsKt.showErrorPopup(SignupActivity.this, getString(R.string.title_error_dialog),
                                    errorBodyMessage != null ? errorBodyMessage : errorMessage,
                                    errorBodyMessage != null ? "" : NetworkUtilsKt.parseErrorDetails(response),
                                    null);
                        }
                        break;
                    case 400:
                        // 404, 400, 401
                    case 404:
                    case 401:
                        ExtensionsKt.showErrorPopup(SignupActivity.this, getString(R.string.title_error_dialog),
                                errorMessage, NetworkUtilsKt.parseErrorDetails(response), null);
                        break;
                }
            }

            @Override
            public void onFailure(@NonNull Call<ConfirmResponse> call, Throwable error) {
                // String.valueOf turns a null exception message into "null" for the log line.
                Log.e(TAG, String.valueOf(error.getMessage()), error);
                progressBar.setVisibility(View.GONE);
                signupLayout.setVisibility(View.VISIBLE);

                // Every transport failure, whatever its cause, is reported with the no-internet
                // message and the throwable.
                ExtensionsKt.showErrorPopup(SignupActivity.this, R.string.error_no_internet, error, null);
            }
        });
    }

    /**
     * Success needs a body, an error that is null or empty, and a token. For example, error ""
     * with token "abc" passes, while error null with token null fails.
     */
    private boolean isResponseSuccess(ConfirmResponse response) {
        return response != null && (response.getError() == null || response.getError().isEmpty()) &&
                response.getAccessToken() != null;
    }

    private void startConfirmActivity(String accessToken){
        ConfirmAccessTokenActivity.start(this, accessToken);
    }
}
