package co.normelia.android.activities.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import co.normelia.android.R;
import co.normelia.android.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A password reset shows the message the API answers with.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetActivityTest {


    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void pointTheAppAtTheStandIns() {
        StandIns.prefs();
    }

    @Test
    public void resetAnswersWithTheServersMessage() {
        StandIns.API.addUser("+15550400", "rita@example.com", "password123");
        PasswordResetActivity screen = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.emailView)).setText("rita@example.com");
        assertTrue(screen.findViewById(R.id.confirm).isEnabled());
        screen.findViewById(R.id.confirm).performClick();
        StandIns.waitFor("the reply", () -> screen.getSupportFragmentManager().getFragments().size() > 0);
        androidx.fragment.app.Fragment popup = screen.getSupportFragmentManager().getFragments().get(0);
        String shown = String.valueOf(popup.getArguments());
        assertTrue(shown, shown.contains("Instructions to reset your password were sent to rita@example.com."));
    }

    @Test
    public void invalidOrUnknownEmailIsRefused() {
        PasswordResetActivity screen = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        EditText email = screen.findViewById(R.id.emailView);
        email.setText("nobody@example");
        assertFalse(screen.findViewById(R.id.confirm).isEnabled());
        email.setText("nobody@example.com");
        screen.findViewById(R.id.confirm).performClick();
        StandIns.waitFor("the error popup", () -> screen.getSupportFragmentManager().getFragments().size() > 0);
        android.os.Bundle popup = screen.getSupportFragmentManager().getFragments().get(0).requireArguments();
        assertEquals(screen.getString(R.string.error_reset_password), popup.getString("message"));
        assertTrue(popup.getString("details"), popup.getString("details").contains("No account uses nobody@example.com"));
        assertFalse(screen.isFinishing());
    }
}
