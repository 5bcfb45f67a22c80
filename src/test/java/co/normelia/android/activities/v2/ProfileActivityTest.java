package co.normelia.android.activities.v2;

import static co.normelia.android.StandIns.API;
import static co.normelia.android.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.normelia.android.R;
import co.normelia.android.StandIns;
import co.normelia.android.activities.GateStoriesActivity;
import co.normelia.android.activities.SplashActivity;
import co.normelia.android.dialogs.ErrorDialog;
import co.normelia.standin.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The profile screen shows the signed-in user, edits a field through EditActivity (v1 PUT me.json,
 * v2 PUT users/{id}) and uploads a picked avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void signedOut() {
        StandIns.prefs().edit().clear().commit();
    }

    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs the user in (v2 also with its access key) and lets AccountUpdateActivity fetch and
     * keep the profile from GET me.json, as the app does after a phone sign-in.
     */
    private static void signedInWithProfile(User user, boolean v2) {
        StandIns.signIn(user.v1Token);
        if (v2) {
            StandIns.prefs().edit().putString("accessKey", user.accessKey).commit();
        }
        AccountUpdateActivity update = Robolectric.buildActivity(AccountUpdateActivity.class).setup().get();
        waitFor("the stored profile", () -> update.getPersistService().getMobile() != null);
    }

    private static ProfileActivity profile() {
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean showsDialog(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ErrorDialog);
    }

    /** Clicks the profile row, opens the EditActivity it asks for and types the value. */
    private static EditActivity type(ProfileActivity profile, int row, String value) {
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(row).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.inputView)).setText(value);
        return edit;
    }

    /** As type, then confirms. */
    private static EditActivity edit(ProfileActivity profile, int row, String value) {
        EditActivity edit = type(profile, row, value);
        assertTrue(edit.findViewById(R.id.confirm).isEnabled());
        edit.findViewById(R.id.confirm).performClick();
        return edit;
    }

    @Test
    public void showsTheUserByVersionAndGoesBackToTheStories() {
        User v1 = API.addUser("+15550641", "grace.profile@example.com", null);
        v1.firstName = "Grace";
        v1.lastName = "Hopper";
        signedInWithProfile(v1, false);
        ProfileActivity screen = profile();
        assertEquals("Grace Hopper", text(screen, R.id.fullNameView));
        assertEquals("+15550641", text(screen, R.id.numberView));
        assertEquals("grace.profile@example.com", text(screen, R.id.emailView));
        assertEquals(View.GONE, screen.findViewById(R.id.firstNameContainer).getVisibility());

        screen.onBackPressed();
        Intent stories = shadowOf(screen).getNextStartedActivity();
        assertEquals(GateStoriesActivity.class.getName(), stories.getComponent().getClassName());
        assertTrue(stories.getBooleanExtra("from_profile", false));
        assertTrue(screen.isFinishing());

        StandIns.prefs().edit().clear().commit();
        User v2 = API.addUser("+15550642", "ada.profile@example.com", "analytical");
        v2.firstName = "Ada";
        v2.lastName = "Lovelace";
        signedInWithProfile(v2, true);
        ProfileActivity v2Screen = profile();
        assertEquals(View.GONE, v2Screen.findViewById(R.id.fullNameContainer).getVisibility());
        assertEquals("Ada", text(v2Screen, R.id.firstNameView));
        assertEquals("Lovelace", text(v2Screen, R.id.lastNameView));
    }

    @Test
    public void editedNameAndEmailReachTheApiForV1AndV2Users() {
        User v1 = API.addUser("+15550643", "old1@example.com", null);
        signedInWithProfile(v1, false);
        ProfileActivity profile = profile();
        EditActivity name = edit(profile, R.id.fullNameContainer, "Grace Hopper");
        waitFor("the saved name", () -> showsDialog(name));
        assertEquals("Grace", v1.firstName);
        assertEquals("Hopper", v1.lastName);

        // an invalid email keeps confirm disabled; a valid one is sent
        EditActivity badEmail = type(profile, R.id.emailContainer, "not-an-email");
        assertFalse(badEmail.findViewById(R.id.confirm).isEnabled());
        EditActivity email = edit(profile, R.id.emailContainer, "hopper.profile@example.com");
        waitFor("the saved email", () -> showsDialog(email));
        assertEquals("hopper.profile@example.com", v1.email);
        assertEquals("hopper.profile@example.com", text(profile(), R.id.emailView));

        StandIns.prefs().edit().clear().commit();
        User v2 = API.addUser("+15550644", "old2@example.com", "analytical");
        signedInWithProfile(v2, true);
        ProfileActivity v2Profile = profile();
        EditActivity first = edit(v2Profile, R.id.firstNameContainer, "Ada");
        waitFor("the saved first name", () -> showsDialog(first));
        assertEquals("Ada", v2.firstName);
        EditActivity v2Email = edit(v2Profile, R.id.emailContainer, "lovelace.profile@example.com");
        waitFor("the saved v2 email", () -> showsDialog(v2Email));
        assertEquals("lovelace.profile@example.com", v2.email);
        assertEquals("Ada", text(profile(), R.id.firstNameView));
    }

    @Test
    public void aPickedImageIsUploadedAndADeniedCameraOpensNothing() {
        User user = API.addUser("+15550645", "pic@example.com", "analytical");
        signedInWithProfile(user, true);
        ProfileActivity profile = profile();

        // camera denied: the permission is asked for and the camera does not open
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        profile.findViewById(R.id.avatarContainer).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(profile).getLastRequestedPermission().requestCode;
        shadowOf(profile).getNextStartedActivity(); // the system's permission screen
        profile.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(profile).getNextStartedActivity());

        // gallery granted: the picked image goes to the API as a JPEG data URI
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.avatarContainer).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(profile.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        waitFor("the uploaded avatar", () -> user.avatarUrl != null && showsDialog(profile));
        assertTrue(user.avatarUrl.startsWith("data:image/jpeg;base64,"));
        assertEquals(user.avatarUrl, profile.getPersistService().getMobile().getAvatarUrl());
    }
}
