package co.normelia.android.activities.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.android.activities.GateStoriesActivity;
import co.normelia.standin.User;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An email account whose phone is not confirmed logs in, is sent to VerificationActivity, and
 * reaches the main screen once the SMS code is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationActivityTest {


    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A v2 account as POST users makes it: its phone waits for the SMS code. */
    private static void signUp(String email, String phone) throws Exception {
        String json = "{\"user\":{\"first_name\":\"Vera\",\"last_name\":\"Fy\",\"email\":\"" + email
                + "\",\"password\":\"password123\",\"number\":\"" + phone + "\"}}";
        Request request = new Request.Builder().url(StandIns.API.baseUrl() + "/api/v2/users")
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    private static LoginActivity logIn(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailView)).setText(email);
        ((EditText) login.findViewById(R.id.passwordView)).setText("password123");
        login.findViewById(R.id.confirm).performClick();
        return login;
    }

    @Test
    public void unconfirmedLoginVerifiesThenOpensMainScreen() throws Exception {
        signUp("vera@example.com", "+15550300");
        LoginActivity login = logIn("vera@example.com");
        StandIns.waitFor("the verification screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent verify = shadowOf(login).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), verify.getComponent().getClassName());
        assertNull(login.getPersistService().getAccessKey());

        VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        assertFalse(screen.findViewById(R.id.confirm).isEnabled());
        ((EditText) screen.findViewById(R.id.codeView)).setText(StandIns.API.confirmationCode("+15550300"));
        assertTrue(screen.findViewById(R.id.confirm).isEnabled());
        screen.findViewById(R.id.confirm).performClick();
        StandIns.waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(GateStoriesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        User user = StandIns.API.findUser("vera@example.com");
        assertTrue(user.phoneConfirmed);
        assertEquals(user.accessKey, screen.getPersistService().getAccessKey());
        assertEquals(user.v1Token, screen.getPersistService().getAccessToken());
        assertNotNull(screen.getPersistService().getConfirmedAt());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongCodeStaysOnTheScreen() throws Exception {
        signUp("wanda@example.com", "+15550301");
        LoginActivity login = logIn("wanda@example.com");
        StandIns.waitFor("the verification screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent verify = shadowOf(login).getNextStartedActivity();

        VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        String code = StandIns.API.confirmationCode("+15550301");
        ((EditText) screen.findViewById(R.id.codeView)).setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.confirm).performClick();
        StandIns.waitFor("the error popup", () -> screen.getSupportFragmentManager().getFragments().size() > 0);
        assertEquals(screen.getString(R.string.confirmation_invalid), screen.getSupportFragmentManager().getFragments().get(0).requireArguments().getString("message"));

        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(StandIns.API.findUser("wanda@example.com").phoneConfirmed);
        assertNull(screen.getPersistService().getAccessKey());
    }

    @Test
    public void newAccountVerifiesThenOpensMainScreen() {
        assertNull(StandIns.API.findUser("nina@example.com"));
        CreateAccountActivity signup = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.firstName)).setText("Nina");
        ((EditText) signup.findViewById(R.id.lastName)).setText("New");
        ((EditText) signup.findViewById(R.id.email)).setText("nina@example.com");
        ((EditText) signup.findViewById(R.id.phone)).setText("5550500");
        ((EditText) signup.findViewById(R.id.password)).setText("password123");
        signup.findViewById(R.id.confirm).performClick();
        StandIns.waitFor("the verification screen", () -> shadowOf(signup).peekNextStartedActivity() != null);
        Intent verify = shadowOf(signup).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), verify.getComponent().getClassName());

        User user = StandIns.API.findUser("nina@example.com");
        VerificationActivity screen = Robolectric.buildActivity(VerificationActivity.class, verify).setup().get();
        ((EditText) screen.findViewById(R.id.codeView)).setText(StandIns.API.confirmationCode(user.phone));
        screen.findViewById(R.id.confirm).performClick();
        StandIns.waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(GateStoriesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StandIns.API.findUser("nina@example.com").phoneConfirmed);
        assertEquals(user.accessKey, screen.getPersistService().getAccessKey());
        assertEquals(user.v1Token, screen.getPersistService().getAccessToken());
    }
}
