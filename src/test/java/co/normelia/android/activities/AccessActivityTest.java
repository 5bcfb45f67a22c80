package co.normelia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.android.fragments.DateTimePickerFragment;
import co.normelia.android.models.Tenant;
import co.normelia.standin.Gate;
import co.normelia.standin.User;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * AccessActivity adds, edits and revokes a gate's guests on the API, with the PIN, contact and
 * schedule screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessActivityTest {

    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the owner in and opens the Access tab's list until it shows the gate's tenants. */
    private static AccessSettingsActivity accessTab(User owner, Gate gate) {
        StandIns.signIn(owner.v1Token);
        AccessSettingsActivity list = Robolectric.buildActivity(AccessSettingsActivity.class).setup().get();
        int count = StandIns.API.getTenants(gate.id).size();
        StandIns.waitFor("the tenants", () -> list.getTenantsStore().getTenants(gate.id).size() == count);
        return list;
    }

    /** The edit screen as the list opens it for the named tenant. */
    private static AccessActivity edit(AccessSettingsActivity list, Gate gate, String name) {
        Tenant tenant = list.getTenantsStore().getTenants(gate.id).stream().filter(t -> name.equals(t.getName())).findFirst().get();
        Intent intent = new Intent(list, AccessActivity.class).putExtra("tenant", new Gson().toJson(tenant));
        return Robolectric.buildActivity(AccessActivity.class, intent).setup().get();
    }

    private static AccessActivity newGuest(AccessSettingsActivity list) {
        click(list, R.id.addAccessButton);
        return Robolectric.buildActivity(AccessActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** ButterKnife takes a click only once the looper ran after the last one. */
    private static void click(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(id).performClick();
    }

    /** Opens the screen that access starts for a result on a click. */
    private static <T extends Activity> T runForResult(AccessActivity access, Class<T> screen, int clickId) {
        click(access, clickId);
        Intent started = shadowOf(access).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, started).setup().get();
        if (opened instanceof AccessScheduleActivity) {
            StandIns.waitFor("the gate's time zone", () -> ((TextView) opened.findViewById(R.id.timezoneTimeTextView)).length() > 0);
        }
        return opened;
    }

    /** Clicks the screen's done control and hands its result back to access. */
    private static Intent returnResult(AccessActivity access, Activity from, int clickId) {
        click(from, clickId);
        assertTrue(from.isFinishing());
        shadowOf(access).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        return shadowOf(from).getResultIntent();
    }

    private static String popupMessage(FragmentActivity screen) {
        StandIns.waitFor("a popup", () -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        Fragment popup = screen.getSupportFragmentManager().getFragments().get(0);
        return popup.requireArguments().getString("message", popup.requireArguments().getString("description"));
    }

    @Test
    public void addsGuestWithContactPinAndSchedule() {
        User owner = StandIns.API.addUser("+15550700", "addowner@example.com", "password123");
        Gate gate = StandIns.API.addGate(owner.id, "Add Gate");
        AccessSettingsActivity list = accessTab(owner, gate);
        AccessActivity access = newGuest(list);

        TenantAddContactActivity contact = runForResult(access, TenantAddContactActivity.class, R.id.grantAccessRelativeLayout);
        ((EditText) contact.findViewById(R.id.showNameTextView)).setText("Greta Guest");
        ((EditText) contact.findViewById(R.id.showNumberTextView)).setText("5550701777");
        returnResult(access, contact, R.id.confirmButton);
        assertEquals("Greta Guest (5550701777)", ((TextView) access.findViewById(R.id.grantAccessTextView)).getText().toString());

        TenantAddPinActivity pin = runForResult(access, TenantAddPinActivity.class, R.id.pinRelativeLayout);
        ((EditText) pin.findViewById(R.id.pinEditText)).setText("4321");
        returnResult(access, pin, R.id.pinButton);

        AccessScheduleActivity schedule = runForResult(access, AccessScheduleActivity.class, R.id.scheduleRelativeLayout);
        ((SwitchCompat) schedule.findViewById(R.id.permanentAccessSwitch)).setChecked(false);
        ((SwitchCompat) schedule.findViewById(R.id.addEndDateSwitch)).setChecked(true);
        returnResult(access, schedule, R.id.continueButton);
        assertEquals(access.getString(R.string.type_temporary), ((TextView) access.findViewById(R.id.scheduleValueTextView)).getText().toString());

        click(access, R.id.saveButton);
        StandIns.waitFor("the new guest", () -> StandIns.API.getTenants(gate.id).size() == 2);
        co.normelia.standin.Tenant saved = StandIns.API.getTenants(gate.id).get(1);
        assertEquals("Greta Guest", saved.name);
        assertEquals("+15550701777", saved.mobileNumber);
        assertEquals("4321", saved.pin);
        assertEquals("guest", saved.role);
        JsonObject event = saved.event.getAsJsonObject();
        assertTrue(event.get("ends_at").getAsString().compareTo(event.get("starts_at").getAsString()) > 0);

        assertEquals(access.getString(R.string.tenant_confirm_body, "Greta Guest"), popupMessage(access));
        assertTrue(access.getTenantsStore().getTenants(gate.id).stream().anyMatch(t -> Integer.valueOf(saved.id).equals(t.getId())));
    }

    @Test
    public void editsNameOnlyGuestWithoutPin() {
        User owner = StandIns.API.addUser("+15550710", "editowner@example.com", "password123");
        Gate gate = StandIns.API.addGate(owner.id, "Edit Gate");
        co.normelia.standin.Tenant guest = StandIns.API.addTenant(gate.id, "Nate Noname", null, "guest");
        AccessActivity access = edit(accessTab(owner, gate), gate, "Nate Noname");

        assertEquals("Nate Noname", ((EditText) access.findViewById(R.id.nameEditText)).getText().toString());
        ((EditText) access.findViewById(R.id.nameEditText)).setText("Nate Renamed");
        click(access, R.id.saveButton);
        StandIns.waitFor("the edit", () -> "Nate Renamed".equals(StandIns.API.getTenants(gate.id).get(1).name));
        assertEquals(guest.id, StandIns.API.getTenants(gate.id).get(1).id);
        assertNull(StandIns.API.getTenants(gate.id).get(1).pin);
        StandIns.waitFor("the store", () -> access.getTenantsStore().getTenants(gate.id).stream().anyMatch(t -> "Nate Renamed".equals(t.getName())));
    }

    @Test
    public void savingAWeeklyOvernightGuestUnchangedKeepsItsEndAfterItsStart() {
        User owner = StandIns.API.addUser("+15550740", "nightowner@example.com", "password123");
        Gate gate = StandIns.API.addGate(owner.id, "Night Gate");
        co.normelia.standin.Tenant guest = StandIns.API.addTenant(gate.id, "Nina Night", "+15550741", "guest");
        guest.event = JsonParser.parseString("{\"starts_at\": \"2026-12-07T22:00:00Z\", \"ends_at\": \"2026-12-08T02:00:00Z\", "
                + "\"recurrence\": {\"frequency\": \"weekly\", \"by_day\": \"mo\"}}");
        JsonElement loaded = guest.event;
        AccessActivity access = edit(accessTab(owner, gate), gate, "Nina Night");

        AccessScheduleActivity schedule = runForResult(access, AccessScheduleActivity.class, R.id.scheduleRelativeLayout);
        returnResult(access, schedule, R.id.continueButton);
        click(access, R.id.saveButton);
        StandIns.waitFor("the save", () -> guest.event != loaded);
        JsonObject event = guest.event.getAsJsonObject();
        assertTrue(event.toString(), event.get("ends_at").getAsString().compareTo(event.get("starts_at").getAsString()) > 0);
    }

    @Test
    public void revokesGuestAfterTheDialog() {
        User owner = StandIns.API.addUser("+15550720", "revokeowner@example.com", "password123");
        Gate gate = StandIns.API.addGate(owner.id, "Revoke Gate");
        StandIns.API.addTenant(gate.id, "Rory Revoked", "+15550721", "guest");
        AccessActivity access = edit(accessTab(owner, gate), gate, "Rory Revoked");

        click(access, R.id.removeTextView);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = access.getSupportFragmentManager().findFragmentByTag("revokeTenantFragment");
        assertEquals("Are you sure you want to revoke access for Rory Revoked?", dialog.requireArguments().getString("description"));
        assertEquals(2, StandIns.API.getTenants(gate.id).size());
        dialog.requireView().findViewById(R.id.confirmButton).performClick();

        StandIns.waitFor("the delete", () -> access.isFinishing());
        assertEquals(1, StandIns.API.getTenants(gate.id).size());
        assertEquals(1, access.getTenantsStore().getTenants(gate.id).size());
    }

    @Test
    public void scheduleEndBeforeStartIsRejected() {
        User owner = StandIns.API.addUser("+15550730", "schedowner@example.com", "password123");
        Gate gate = StandIns.API.addGate(owner.id, "Schedule Gate");
        AccessActivity access = newGuest(accessTab(owner, gate));
        AccessScheduleActivity schedule = runForResult(access, AccessScheduleActivity.class, R.id.scheduleRelativeLayout);
        ((SwitchCompat) schedule.findViewById(R.id.permanentAccessSwitch)).setChecked(false);
        ((SwitchCompat) schedule.findViewById(R.id.addEndDateSwitch)).setChecked(true);
        String end = ((TextView) schedule.findViewById(R.id.endDate)).getText().toString();

        // the end picker refuses a day before the start
        click(schedule, R.id.endDate);
        shadowOf(Looper.getMainLooper()).idle();
        DateTimePickerFragment picker = (DateTimePickerFragment) schedule.getSupportFragmentManager().getFragments().get(0);
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DAY_OF_MONTH, -2);
        ((DatePicker) picker.requireView().findViewById(R.id.datePicker)).updateDate(before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DAY_OF_MONTH));
        picker.requireView().findViewById(R.id.setButton).performClick();
        assertEquals("Must be after start time.", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isAdded());
        assertEquals(end, ((TextView) schedule.findViewById(R.id.endDate)).getText().toString());

        // a start moved past the end pushes the end a day after it
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 5);
        schedule.onDateSet(R.id.startDateLayout, later.getTime());
        Intent result = returnResult(access, schedule, R.id.continueButton);
        Tenant sent = new Gson().fromJson(result.getStringExtra("tenant"), Tenant.class);
        long days = (co.normelia.android.utils.TimeUtils.parseUtcDate(sent.getEvent().getEndsAt()).getTime()
                - co.normelia.android.utils.TimeUtils.parseUtcDate(sent.getEvent().getStartsAt()).getTime()) / 86_400_000L;
        assertEquals(1, days);
    }

    @Test
    public void guestErrorsShowTheCodesMessages() {
        User owner = StandIns.API.addUser("+15550740", "errowner@example.com", "password123");
        Gate gate = StandIns.API.addGate(owner.id, "Error Gate");
        StandIns.API.addTenant(gate.id, "Dora Dup", "+15550741777", "guest");
        StandIns.API.addTenant(gate.id, "Nobody", null, "guest");
        AccessSettingsActivity list = accessTab(owner, gate);

        // a name-only guest whose name is cleared
        AccessActivity nameless = edit(list, gate, "Nobody");
        ((EditText) nameless.findViewById(R.id.nameEditText)).setText("");
        click(nameless, R.id.saveButton);
        assertEquals(nameless.getString(R.string.name_required), ShadowToast.getTextOfLatestToast());

        // a new guest saved before a contact is picked
        AccessActivity access = newGuest(list);
        click(access, R.id.saveButton);
        assertEquals(access.getString(R.string.number_required), ShadowToast.getTextOfLatestToast());

        // the contact screen wants a name and a plain number, and asks for READ_CONTACTS
        shadowOf(Looper.getMainLooper()).idle();
        TenantAddContactActivity contact = runForResult(access, TenantAddContactActivity.class, R.id.grantAccessRelativeLayout);
        click(contact, R.id.confirmButton);
        assertEquals(contact.getString(R.string.name_required), ShadowToast.getTextOfLatestToast());
        ((EditText) contact.findViewById(R.id.showNameTextView)).setText("Dan Dup");
        ((EditText) contact.findViewById(R.id.showNumberTextView)).setText("555-0741");
        click(contact, R.id.confirmButton);
        assertEquals(contact.getString(R.string.number_required), ShadowToast.getTextOfLatestToast());
        assertFalse(contact.isFinishing());
        click(contact, R.id.contactRelativeLayout);
        String[] asked = shadowOf(contact).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);
        contact.onRequestPermissionsResult(shadowOf(contact).getLastRequestedPermission().requestCode, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Never ask again for contacts permission.", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(contact).getNextStartedActivity().getAction());
        assertNull(shadowOf(contact).peekNextStartedActivity()); // no contact picker

        // a number already at the gate: the server's 422 is shown and nothing is added
        ((EditText) contact.findViewById(R.id.showNumberTextView)).setText("5550741777");
        returnResult(access, contact, R.id.confirmButton);
        click(access, R.id.saveButton);
        assertEquals("Mobile number has already been added to this gate", popupMessage(access));
        assertEquals(3, StandIns.API.getTenants(gate.id).size());
        assertTrue(access.findViewById(R.id.saveButton).isEnabled());
    }
}
