package co.normelia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.android.models.AccessHeaderItem;
import co.normelia.android.models.Tenant;
import co.normelia.standin.Gate;
import co.normelia.standin.User;

import com.google.gson.Gson;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Access tab lists the selected gate's tenants from the API, admins before guests, and opens
 * AccessActivity for a tapped tenant or a new guest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessSettingsActivityTest {


    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTenantsBySectionAndOpensAccess() {
        User owner = StandIns.API.addUser("+15550200", "owner@example.com", "password123");
        Gate gate = StandIns.API.addGate(owner.id, "Front Gate");
        StandIns.API.addTenant(gate.id, "Gina Guest", "+15550201", "guest");
        StandIns.API.addTenant(gate.id, "Adam Admin", "+15550202", "admin");
        StandIns.signIn(owner.v1Token);

        // the main screen's Access tab opens the list
        GateStoriesActivity main = Robolectric.buildActivity(GateStoriesActivity.class).setup().get();
        main.findViewById(R.id.accessNavLinearLayout).performClick();
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(AccessSettingsActivity.class.getName(), tab.getComponent().getClassName());
        AccessSettingsActivity activity = Robolectric.buildActivity(AccessSettingsActivity.class, tab).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.accessRecyclerView);
        StandIns.waitFor("the tenants", () -> recycler.getAdapter().getItemCount() == 5);

        @SuppressWarnings("unchecked")
        List<Object> items = (List<Object>) ((co.normelia.android.adapters.AccessAdapter) recycler.getAdapter()).getAdapterData();
        assertEquals("Admins", ((AccessHeaderItem) items.get(0)).getTitle());
        assertEquals("owner", ((Tenant) items.get(1)).getRole());
        assertEquals("Adam Admin", ((Tenant) items.get(2)).getName());
        assertEquals("Guests", ((AccessHeaderItem) items.get(3)).getTitle());
        assertEquals("Gina Guest", ((Tenant) items.get(4)).getName());
        assertEquals(gate.id, activity.getPersistService().getSelectedGateId());
        assertEquals(3, activity.getTenantsStore().getTenants(gate.id).size());

        // a tapped row opens AccessActivity with that tenant
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        View guestRow = recycler.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Gina Guest", ((TextView) guestRow.findViewById(R.id.accessName)).getText().toString());
        guestRow.findViewById(R.id.accessRelativeLayout).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccessActivity.class.getName(), edit.getComponent().getClassName());
        Tenant tapped = new Gson().fromJson(edit.getStringExtra("tenant"), Tenant.class);
        assertEquals("Gina Guest", tapped.getName());
        assertNotNull(tapped.getId());

        AccessActivity editScreen = Robolectric.buildActivity(AccessActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Edit access", ((TextView) editScreen.findViewById(R.id.accessHeaderTextView)).getText().toString());

        // the add control opens AccessActivity with a new guest
        activity.findViewById(R.id.addAccessButton).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccessActivity.class.getName(), add.getComponent().getClassName());
        Tenant added = new Gson().fromJson(add.getStringExtra("tenant"), Tenant.class);
        assertNull(added.getId());
        assertEquals("guest", added.getRole());
        assertNotNull(added.getMobile());

        AccessActivity newScreen = Robolectric.buildActivity(AccessActivity.class, add).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New access", ((TextView) newScreen.findViewById(R.id.accessHeaderTextView)).getText().toString());
        assertEquals(View.VISIBLE, newScreen.findViewById(R.id.grantAccessRelativeLayout).getVisibility());
        assertTrue(newScreen.findViewById(R.id.grantAccessRelativeLayout).isClickable());
        newScreen.findViewById(R.id.grantAccessRelativeLayout).performClick();
        assertEquals(TenantAddContactActivity.class.getName(), shadowOf(newScreen).getNextStartedActivity().getComponent().getClassName());
    }
}
