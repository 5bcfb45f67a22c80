/*
 * Runs the Wi-Fi diagnostics entry screen, whose three click handlers are wired by
 * WifiDiagnosticsMainActivity_ViewBinding. The yes button opens a privacy confirmation dialog, and
 * the other two views open web pages whose addresses come from string resources. When the dialog
 * reports confirmation through onConfirmed, the activity starts WifiDiagnosticsStepActivity at
 * step 0, which begins the chain of step screens.
 */
package co.normelia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.OnClick;

import co.normelia.android.R;
import co.normelia.android.constants.Keys;
import co.normelia.android.dialogs.GenericDialog;
import co.normelia.android.utils.StringUtilsKt;

public class WifiDiagnosticsMainActivity extends BaseActivity implements GenericDialog.ConfirmListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_diagnostics_main);
    }

    @OnClick(R.id.wifiDiagnosticsMainYesButton)
    void onYesClick(){
        launchPrivacyFragment();
    }

    @OnClick(R.id.wifiDiagnosticsMainOtherButton)
    void onOtherClick(){
        StringUtilsKt.openWebPage(this, getString(R.string.wifi_diagnostics_main_help_url));
    }

    @OnClick(R.id.wifiDiagnosticsMainPrivacyTextView)
    void onPrivacyClick(){
        StringUtilsKt.openWebPage(this, getString(R.string.wifi_diagnostics_main_privacy_url));
    }

    @Override
    public void onConfirmed(int requestId) {
        Intent intent = new Intent(WifiDiagnosticsMainActivity.this, WifiDiagnosticsStepActivity.class);
        intent.putExtra("step_index", 0);
        startActivity(intent);
    }

    public void launchPrivacyFragment() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Any dialog already shown under the same tag is removed in this transaction, so repeated
        // taps on the yes button leave only one dialog on screen.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("privacy_fragment");
        if (prev != null) {
            ft.remove(prev);
        }

        GenericDialog newFragment = GenericDialog.newInstance(Keys.FRAGMENT_ID_PRIVACY_FRAGMENT,
                getResources().getString(R.string.privacy_fragment_title),
                getResources().getString(R.string.privacy_fragment_body),
                getResources().getString(R.string.privacy_fragment_confirm),
                getResources().getString(R.string.privacy_fragment_cancel), true);


        // Create and show the dialog.
        if (this.isDestroyed()) return;
        // If the activity is already destroyed, the method returns before commit, so the removal
        // above is dropped as well. commitAllowingStateLoss lets the dialog be added even after
        // the state has been saved, where commit() would throw.
        ft.add(newFragment, "privacy_fragment");
        ft.commitAllowingStateLoss();
    }
}
