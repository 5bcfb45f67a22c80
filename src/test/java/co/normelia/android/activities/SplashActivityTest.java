package co.normelia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import co.normelia.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher that the manifest names routes by the session that PersistService stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity launch(String accessToken, String confirmedAt) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("co.normelia.android_preferences", Context.MODE_PRIVATE).edit()
                .putString("accessToken", accessToken)
                .putString("confirmedAt", confirmedAt)
                .commit();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcherClass, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void withoutSessionWaitsForGetStartedThenOpensSignup() throws Exception {
        Activity splash = launch(null, null);
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.getStartedButton).performClick();

        assertEquals(SignupActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unconfirmedTokenOpensConfirmation() throws Exception {
        Activity splash = launch("token-1", null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ConfirmAccessTokenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("token-1", next.getStringExtra("access_token"));
    }

    @Test
    public void confirmedSessionOpensMainScreen() throws Exception {
        Activity splash = launch("token-1", "2026-01-01T00:00:00Z");
        assertEquals(GateStoriesActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
