package co.normelia.android.activities.v2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import co.normelia.android.R;
import co.normelia.android.StandIns;

import org.junit.After;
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
}
