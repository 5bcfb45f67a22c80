package co.normelia.android.activities.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.android.activities.GateStoriesActivity;
import co.normelia.standin.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Email log-in and sign-up against the API: a confirmed account reaches the main screen; bad input
 * and the server's refusals show the screens' error popups.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginActivity logIn(String email, String password) {
        StandIns.prefs().edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailView)).setText(email);
        ((EditText) login.findViewById(R.id.passwordView)).setText(password);
        return login;
    }

    private static Bundle popup(androidx.fragment.app.FragmentActivity screen) {
        StandIns.waitFor("the error popup", () -> screen.getSupportFragmentManager().getFragments().size() > 0);
        return screen.getSupportFragmentManager().getFragments().get(0).requireArguments();
    }

    @Test
    public void knownUserLandsOnMainScreen() {
        User user = StandIns.API.addUser("+15550800", "lena@example.com", "password123");
        LoginActivity login = logIn("lena@example.com", "password123");
        login.findViewById(R.id.confirm).performClick();
        StandIns.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(GateStoriesActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.accessKey, login.getPersistService().getAccessKey());
        assertEquals(user.v1Token, login.getPersistService().getAccessToken());
    }

    @Test
    public void badLoginAndTakenEmailShowTheErrors() {
        StandIns.API.addUser("+15550810", "taken@example.com", "password123");

        // an invalid email keeps log-in off
        LoginActivity login = logIn("taken@example", "password123");
        assertFalse(login.findViewById(R.id.confirm).isEnabled());

        // a wrong password
        LoginActivity wrong = logIn("taken@example.com", "wrongpassword");
        assertTrue(wrong.findViewById(R.id.confirm).isEnabled());
        wrong.findViewById(R.id.confirm).performClick();
        Bundle shown = popup(wrong);
        assertEquals(wrong.getString(R.string.error_login), shown.getString("message"));
        assertTrue(shown.getString("details"), shown.getString("details").contains("Invalid email or password"));
        assertNull(shadowOf(wrong).peekNextStartedActivity());
        assertNull(wrong.getPersistService().getAccessKey());

        // a new account with an email already taken
        CreateAccountActivity signup = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.firstName)).setText("Tia");
        ((EditText) signup.findViewById(R.id.lastName)).setText("Taken");
        ((EditText) signup.findViewById(R.id.email)).setText("taken@example");
        ((EditText) signup.findViewById(R.id.phone)).setText("5550811");
        ((EditText) signup.findViewById(R.id.password)).setText("password123");
        assertFalse(signup.findViewById(R.id.confirm).isEnabled());
        ((EditText) signup.findViewById(R.id.email)).setText("taken@example.com");
        signup.findViewById(R.id.confirm).performClick();
        shown = popup(signup);
        assertEquals(signup.getString(R.string.error_sign_up), shown.getString("message"));
        assertTrue(shown.getString("details"), shown.getString("details").contains("Email has already been taken"));
        assertNull(shadowOf(signup).peekNextStartedActivity());
        assertNull(StandIns.API.findUser("+15550811"));
    }
}
