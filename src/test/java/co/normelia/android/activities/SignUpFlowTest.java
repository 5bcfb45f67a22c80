package co.normelia.android.activities;

import static co.normelia.android.StandIns.API;
import static co.normelia.android.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.normelia.android.PersistService;
import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.android.activities.v2.AccountUpdateActivity;
import co.normelia.android.activities.v2.ProfileActivity;
import co.normelia.android.dialogs.ErrorDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone sign-up from the launcher through confirmation and the account upgrade to the main
 * screen, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {

    @Before
    public void signedOut() {
        StandIns.prefs().edit().clear().commit();
    }

    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static boolean showsError(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ErrorDialog);
    }

    private static SignupActivity signupWithNumber(String number) {
        // ButterKnife ignores a click until the main looper has run since the last one.
        shadowOf(Looper.getMainLooper()).idle();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.getStartedButton).performClick();
        SignupActivity signup = next(splash, SignupActivity.class);
        waitFor("the constants", () -> signup.getPersistService().getApiConstants() != null);
        ((EditText) signup.findViewById(R.id.phone_number)).setText(number);
        signup.findViewById(R.id.signupButton).performClick();
        return signup;
    }

    @Test
    public void phoneSignUpReachesTheMainScreen() {
        SignupActivity signup = signupWithNumber("5550123");
        waitFor("the confirmation screen", () -> shadowOf(signup).peekNextStartedActivity() != null);
        ConfirmAccessTokenActivity confirm = next(signup, ConfirmAccessTokenActivity.class);

        String phone = signup.getPersistService().getUsername();
        ((EditText) confirm.findViewById(R.id.confirm_access)).setText(API.confirmationCode(phone));
        confirm.findViewById(R.id.confirm_button).performClick();
        waitFor("the account update", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        PersistService persist = confirm.getPersistService();
        assertNotNull(persist.getAccessToken());
        assertNotNull(persist.getConfirmedAt());

        AccountUpdateActivity update = next(confirm, AccountUpdateActivity.class);
        ((EditText) update.findViewById(R.id.firstName)).setText("Ada");
        ((EditText) update.findViewById(R.id.lastName)).setText("Lovelace");
        ((EditText) update.findViewById(R.id.email)).setText("ada@example.com");
        ((EditText) update.findViewById(R.id.password)).setText("analytical");
        assertTrue(update.findViewById(R.id.confirm).isEnabled());
        update.findViewById(R.id.confirm).performClick();
        waitFor("the main screen", () -> shadowOf(update).peekNextStartedActivity() != null);

        assertEquals(GateStoriesActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(persist.getAccessKey());
        assertEquals("ada@example.com", API.findUser(phone).email);
        // the profile shows the number that the sign-up stored
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(API.findUser(phone).phone, ((TextView) profile.findViewById(R.id.numberView)).getText().toString());
    }

    @Test
    public void wrongCodeOrEmptyNumberOrTakenEmailStopWithTheCodesMessage() {
        SignupActivity empty = signupWithNumber("");
        assertEquals("You must enter your phone number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        SignupActivity signup = signupWithNumber("5550124");
        waitFor("the confirmation screen", () -> shadowOf(signup).peekNextStartedActivity() != null);
        ConfirmAccessTokenActivity confirm = next(signup, ConfirmAccessTokenActivity.class);
        ((EditText) confirm.findViewById(R.id.confirm_access)).setText("000000x");
        confirm.findViewById(R.id.confirm_button).performClick();
        waitFor("the error popup", () -> showsError(confirm));
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertNull(confirm.getPersistService().getConfirmedAt());

        API.addUser("+15550999", "taken@example.com", "password123");
        String phone = confirm.getPersistService().getUsername();
        ((EditText) confirm.findViewById(R.id.confirm_access)).setText(API.confirmationCode(phone));
        confirm.findViewById(R.id.confirm_button).performClick();
        waitFor("the account update", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        AccountUpdateActivity update = next(confirm, AccountUpdateActivity.class);
        ((EditText) update.findViewById(R.id.firstName)).setText("Ada");
        ((EditText) update.findViewById(R.id.lastName)).setText("Lovelace");
        ((EditText) update.findViewById(R.id.email)).setText("taken@example.com");
        ((EditText) update.findViewById(R.id.password)).setText("analytical");
        update.findViewById(R.id.confirm).performClick();
        waitFor("the error popup", () -> showsError(update));
        assertNull(shadowOf(update).getNextStartedActivity());
    }
}
