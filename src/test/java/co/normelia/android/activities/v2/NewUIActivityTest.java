package co.normelia.android.activities.v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.standin.Gate;
import co.normelia.standin.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The new-UI entry opens the gates carousel, which shows the stored gate once the gates arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUIActivityTest {

    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gatesButtonOpensTheCarouselOnTheStoredGate() {
        User user = StandIns.API.addUser("+15550900", null, null);
        StandIns.API.addGate(user.id, "Garden Gate");
        Gate stored = StandIns.API.addGate(user.id, "Back Gate");
        StandIns.signIn(user.v1Token);
        StandIns.prefs().edit().putInt("selectedGateId", stored.id).commit();

        NewUIActivity entry = Robolectric.buildActivity(NewUIActivity.class).setup().get();
        entry.findViewById(R.id.gates).performClick();
        Intent intent = shadowOf(entry).getNextStartedActivity();
        assertEquals(GatesActivity.class.getName(), intent.getComponent().getClassName());

        GatesActivity gates = Robolectric.buildActivity(GatesActivity.class, intent).setup().visible().get();
        StandIns.waitFor("the carousel", () -> gates.findViewById(R.id.gateList).getAlpha() == 1f);
        assertEquals("Back Gate", ((TextView) gates.findViewById(R.id.gateName)).getText().toString());
    }
}
