/*
 * Lets the user choose which side the selected gate hinges on and saves that choice to the server.
 * load() and onNewIntent() both read the launch extras through checkCaller() and then redraw the
 * two choices from the stored gate. The left and right click handlers change the in-memory gate's
 * flag and the highlighted row. Confirming sends that flag with putOrientation(); on success the
 * stored gate is replaced, and the flags set by checkCaller() pick the next screen. checkCaller()
 * and setSelected() must have run before confirm, since the request reads the gate field.
 */
package co.normelia.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.models.Gate;
import co.normelia.android.models.IsLeftHingedExteriorDesired;
import co.normelia.android.utils.ExtensionsKt;
import co.normelia.android.utils.NetworkUtilsKt;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GateOrientationSettingsActivity extends BaseActivity {
    /**
     * These flags decide where to go after a successful save, and checkCaller() resets them on
     * every launch or new intent. After a save, proceedToStories is checked first, then
     * continueInstallation, then continueToPairing.
     */
    private boolean continueToPairing;
    private boolean continueInstallation;
    private boolean proceedToStories;

    /**
     * Gate loaded in setSelected(). Its left-hinged flag is the value putOrientation() sends, so
     * the click handlers write to it directly.
     */
    private Gate gate;

    @BindView(R.id.leftHandedTextView) TextView leftHandedTextView;
    @BindView(R.id.rightHandedTextView) TextView rightHandedTextView;

    @BindView(R.id.leftHandedImageView) ImageView leftHandedImageView;
    @BindView(R.id.rightHandedImageView) ImageView rightHandedImageView;

    @BindView(R.id.confirmButton) Button confirmButton;

    @BindView(R.id.orientationDescriptionTextView) TextView descriptionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_orientation_settings);

        // The string is parsed as HTML so that any markup in it is rendered rather than shown as
        // text.
        descriptionTextView.setText(Html.fromHtml(getString(R.string.orientation_description_text)));
    }

    @Override
    protected void load() {
        // The flags are rebuilt from the current intent before redrawing, so they match the launch
        // that is now on screen.
        checkCaller(getIntent());
        setSelected();
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed in directly because getIntent() keeps returning the earlier one
        // unless setIntent() is called. Without this, the earlier launch's flags would steer the
        // navigation after the save.
        checkCaller(intent);
        setSelected();
    }


    private void setSelected() {
        // The gate is reread on every call, so any unsaved left/right choice is replaced by the
        // stored value.
        gate = getPersistService().getGateById(getPersistService().getSelectedGateId());
        if (gate.getIsLeftHingedExteriorDesired()) {
            setLeftActive();
        } else {
            setRightActive();
        }
    }

    /**
     * Writes false into the gate, highlights the right row and greys the left. setLeftActive()
     * mirrors this, and each resets what the other set, so the two must stay in step.
     */
    private void setRightActive() {
        gate.setIsLeftHingedExteriorDesired(false);
        rightHandedImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.left_gate_selected));
        rightHandedTextView.setTypeface(rightHandedTextView.getTypeface(), Typeface.BOLD);
        rightHandedTextView.setTextColor(ContextCompat.getColor(this, R.color.mangoTwo));

        leftHandedImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.right_gate));
        leftHandedTextView.setTypeface(leftHandedTextView.getTypeface(), Typeface.NORMAL);
        leftHandedTextView.setTextColor(ContextCompat.getColor(this, R.color.newGrayLight));
    }

    /**
     * Mirror of setRightActive() that writes true into the gate.
     */
    private void setLeftActive() {
        gate.setIsLeftHingedExteriorDesired(true);
        leftHandedImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.right_gate_selected));
        leftHandedTextView.setTypeface(leftHandedTextView.getTypeface(), Typeface.BOLD);
        leftHandedTextView.setTextColor(ContextCompat.getColor(this, R.color.mangoTwo));

        rightHandedImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.left_gate));
        rightHandedTextView.setTypeface(rightHandedTextView.getTypeface(), Typeface.NORMAL);
        rightHandedTextView.setTextColor(ContextCompat.getColor(this, R.color.newGrayLight));
    }

    @OnClick(R.id.confirmButton)
    void onConfirmClick() {
        // With no connection nothing is sent and the button stays enabled.
        if (!checkInternet(this)) return;
        putOrientation();

        // The button stays greyed and disabled while the request is pending, which blocks a second
        // save. Both callbacks re-enable it if the screen is still shown.
        confirmButton.setBackground(ContextCompat.getDrawable(this, R.drawable.rounded_light_gray));
        confirmButton.setEnabled(false);
    }

    @OnClick(R.id.leftHandedLinearLayout)
    void onLeftClick() {
        // Only the local choice changes; nothing is sent until confirm.
        setLeftActive();
    }

    @OnClick(R.id.rightHandedLinearLayout)
    void onRightClick() {
        setRightActive();
    }

    private void putOrientation() {
        // Builds a body shaped {"gate": {...}}, where the inner object is the Gson form of the
        // orientation model carrying the gate's current flag.
        Gson gson = new Gson();
        IsLeftHingedExteriorDesired orientationDetails = new IsLeftHingedExteriorDesired();
        orientationDetails.setLeftHingedExteriorDesired(this.gate.getIsLeftHingedExteriorDesired());

        JsonElement orientationJson = gson.toJsonTree(orientationDetails);

        JsonObject orientationRoot = new JsonObject();
        orientationRoot.add("gate", orientationJson);

        NormeLiaApplication.getInstance().changeApiBaselink(false);
        getApiCalls().putGateSettings(gate.getId(), getPersistService().getAccessTokenAsHeader(), orientationRoot).enqueue(new Callback<Gate>() {
            @Override
            public void onResponse(@NonNull Call<Gate> call, @NonNull Response<Gate> response) {
                // If the window is no longer shown, the response is dropped entirely, including
                // the button reset and the local save.
                if (!getWindow().getDecorView().isShown()) return;
                confirmButton.setEnabled(true);
                confirmButton.setBackground(ContextCompat.getDrawable(GateOrientationSettingsActivity.this, R.drawable.rounded_new_gray));

                // A 401 goes to the shared unauthorized handler. Client errors show the parsed
                // server details. Every other code falls to default, where only a successful
                // response is treated as a save.
                switch (response.code()) {
                    case 401:
                        handleUnauthorizedError();
                        break;
                    case 400:
                    case 404:
                    case 403:
                    case 422:
                        ExtensionsKt.showErrorPopup(GateOrientationSettingsActivity.this, R.string.error_save_gate_settings, NetworkUtilsKt.parseErrorDetails(response), null);
                        Log.e(TAG, response.message());
                        break;
                    default:
                        if (!response.isSuccessful()) {
                            ExtensionsKt.showErrorPopup(GateOrientationSettingsActivity.this, R.string.error_save_gate_settings, NetworkUtilsKt.parseErrorDetails(response), null);
                            Log.e(TAG, response.message());
                            break;
                        }
                        // The server's gate replaces the stored one before navigating, so the next
                        // screen reads the saved orientation.
                        getPersistService().putGate(response.body());
                        // Example: when opened from ProvisioningConfirmPairedActivity,
                        // proceedToStories is set, so stories opens in a new task and this screen
                        // finishes. When opened from GateSensitivitySettingsActivity without
                        // continue_installation, the last branch starts a new sensitivity screen
                        // and finishes this one.
                        if (proceedToStories) {
                            Intent gateStoriesIntent = new Intent(GateOrientationSettingsActivity.this, GateStoriesActivity.class);
                            gateStoriesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                            startActivity(gateStoriesIntent);
                            finish();
                        } else if (continueInstallation) {
                            getPersistService().setOrientationCompleted(true);
                            // Marks orientation done and moves the installation step forward by
                            // one before reopening installation; this screen is not finished here.
                            getPersistService().setInstallationStep(getPersistService().getInstallationStep() + 1);
                            Intent gateInstallationIntent = new Intent(GateOrientationSettingsActivity.this, GateInstallationActivity.class);
                            startActivity(gateInstallationIntent);
                        } else {
                            if (continueToPairing) {
                                Intent connectToGateIntent = new Intent(GateOrientationSettingsActivity.this, ProvisioningSelectGateActivity.class);
                                connectToGateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(connectToGateIntent);
                            } else  {
                                Intent finalIntent = new Intent(GateOrientationSettingsActivity.this, GateSensitivitySettingsActivity.class);
                                startActivity(finalIntent);
                                finish();
                            }
                        }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Gate> call, @NonNull Throwable t) {
                if (!getWindow().getDecorView().isShown()) return;
                // When ssidIsDevice() returns true the failure is silent and the button stays
                // disabled.
                if (ssidIsDevice()) return;
                confirmButton.setEnabled(true);
                confirmButton.setBackground(ContextCompat.getDrawable(GateOrientationSettingsActivity.this, R.drawable.rounded_new_gray));
                ExtensionsKt.showErrorPopup(GateOrientationSettingsActivity.this, R.string.error_save_gate_settings, t, null);
            }
        });
    }

    private void checkCaller(Intent intent) {
        Bundle extras = intent.getExtras();
        // Defaults are pairing next, no installation and no stories; an intent without extras
        // keeps them.
        this.continueInstallation = false;
        this.continueToPairing = true;
        this.proceedToStories = false;
        if (extras != null) {
            String orientationCallerName = extras.getString("from_activity");
            if (!TextUtils.isEmpty(orientationCallerName)) {
                // The caller is matched by simple class name. Any other non-empty name keeps the
                // defaults.
                if (GateSensitivitySettingsActivity.class.getSimpleName().equals(orientationCallerName))
                    this.continueToPairing = false;
                else if (ProvisioningConfirmPairedActivity.class.getSimpleName().equals(orientationCallerName))
                    this.proceedToStories = true;
            }
            // This is read regardless of from_activity, so it can be set together with either
            // caller flag; after a save, proceedToStories still takes precedence.
            continueInstallation = extras.getBoolean("continue_installation", false);
        }
    }

    @Override
    public void onBackPressed() {
        // When reached from the pairing confirmation, back clears the task and opens stories
        // instead of returning to the previous screen.
        if (this.proceedToStories) {
            Intent gateStoriesIntent = new Intent(this, GateStoriesActivity.class);
            gateStoriesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(gateStoriesIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
