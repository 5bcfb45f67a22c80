/*
 * A start screen that routes by the stored session. With both an access token and a confirmation
 * time it opens the main activity. With a token but no confirmation time it opens the token
 * confirmation screen and finishes. With no token it stays, so the user can tap Get Started, which
 * opens sign-up and finishes this screen.
 */
package co.normelia.android.activities;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import co.normelia.android.R;
import co.normelia.android.utils.StringUtils;

public class SplashActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * The confirmation time is checked only when a token exists; without a token, load does
     * nothing.
     */
    @Override
    protected void load() {
        String accessToken = getPersistService().getAccessToken();
        String confirmedAt = getPersistService().getConfirmedAt();
        if(!StringUtils.isEmpty(accessToken)) {
            if(!StringUtils.isEmpty(confirmedAt)) {
                openMainActivity();
            } else {
                confirmAccessTokenScreen();
            }
        }
    }

    @OnClick(R.id.getStartedButton)
    public void launchSignup() {
        Intent intent = new Intent(SplashActivity.this, SignupActivity.class);
        startActivity(intent);
        finish();
    }

    void confirmAccessTokenScreen() {
        ConfirmAccessTokenActivity.start(this, getPersistService().getAccessToken());
        finish();
    }
}
