/*
 * Lets the user set a display name and an avatar photo and saves both to the server. Tapping the
 * image area asks for storage permission where the platform requires it, then opens the gallery.
 * The picked photo goes to a crop step that writes a 640 by 640 file; onActivityResult decodes
 * that file, shows it as a circle and keeps it as a Base64 JPEG data URI. Confirm sends the name
 * and any new avatar and stores the mobile that comes back. Unless the screen was opened from the
 * profile screen, it then moves on to the gate stories screen or the email screen.
 */
package co.normelia.android.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.R;
import co.normelia.android.activities.v2.ProfileActivity;
import co.normelia.android.models.Mobile;
import co.normelia.android.pojos.MobileBody;

import com.android.camera.CropImageIntentBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateAccountActivity extends BaseActivity {
    Context context;
    /**
     * True only when the from_activity extra equals ProfileActivity's simple name. In that case a
     * successful save just finishes instead of opening another screen.
     */
    boolean fromProfileActivity;
    /**
     * Request codes for the two chained startActivityForResult steps: first the gallery pick, then
     * the crop.
     */
    static final int RESULT_LOAD_IMG = 1;
    static final int RESULT_CROP_IMG = 2;

    /**
     * Set only after a cropped file decodes, so confirming without picking a new photo sends no
     * avatar.
     */
    String encodedAvatar;
    String metaAvatarUrl;

    @BindView(R.id.imageLinearLayout) LinearLayout imageLinearLayout;
    @BindView(R.id.createAccountImage) ImageView createAccountImage;
    @BindView(R.id.confirmButton) Button confirmButton;
    @BindView(R.id.nameEditText) EditText nameEditText;

    /**
     * Shares the value 1 with RESULT_LOAD_IMG without conflict, because permission results arrive
     * in onRequestPermissionsResult, not in onActivityResult.
     */
    private static final int REQUEST_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        context = this;

        // The keyboard's send action on the name field submits the same way as tapping confirm.
        // Other actions return false and are left to the default handling.
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    onConfirmClick();
                    handled = true;

                }
                return handled;
            }
        });

        if (getIntent().hasExtra("from_activity") && getIntent().getStringExtra("from_activity").equals(ProfileActivity.class.getSimpleName())) {
            fromProfileActivity = true;
        } else {
            fromProfileActivity = false;
        }
    }

    @Override
    protected void load() {
        // Fills the form from the stored mobile. If nothing is stored, the name and image stay
        // empty.
        if (getPersistService().getMobile() != null) {
            metaAvatarUrl = getPersistService().getMobile().getAvatarUrl();
            if (getPersistService().getMobile().getName() != null)
                nameEditText.setText(getPersistService().getMobile().getName());

            if (metaAvatarUrl != null) {
                Glide.with(context).asBitmap().load(metaAvatarUrl).apply(RequestOptions.circleCropTransform()).into(createAccountImage);
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Both steps use this one path: the crop step is told to write here, and the crop result
        // reads the image back from it.
        File croppedImageFile = new File(getFilesDir(), "cropped.jpg");

        if (resultCode == RESULT_OK) {

            if (reqCode == RESULT_LOAD_IMG) {
                Uri croppedImage = Uri.fromFile(croppedImageFile);
                CropImageIntentBuilder cropImg = new CropImageIntentBuilder(640, 640, croppedImage);
                cropImg.setOutlineColor(R.color.gateOrange);
                cropImg.setSourceImage(data.getData());
                startActivityForResult(cropImg.getIntent(context), RESULT_CROP_IMG);
            }
            else if (reqCode == RESULT_CROP_IMG) {
                // If the file cannot be decoded, decodeFile returns null and the previous avatar
                // and preview stay as they were.
                Bitmap selectedImage = BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath());
                if (selectedImage != null) {
                    RequestOptions glideOptions = new RequestOptions().centerCrop();
                    Glide.with(context).asBitmap().load(croppedImageFile).apply(glideOptions).apply(RequestOptions.circleCropTransform()).into(createAccountImage);

                    // Compressed as JPEG at quality 50, then prefixed with the data URI header for
                    // the JPEG type.
                    encodedAvatar = encodeToBase64(selectedImage, Bitmap.CompressFormat.JPEG, 50);
                    encodedAvatar = "data:image/jpeg;base64," + encodedAvatar;
                }
            }
        } else {
            Log.d(TAG, "Result code: " + resultCode);
        }
    }

    @OnClick(R.id.imageLinearLayout) void onImageClick() {
        // Below Android 6.0 the storage permission is granted at install, so the gallery opens at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            } else {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, RESULT_LOAD_IMG);
            }
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, RESULT_LOAD_IMG);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // Only one permission was requested, so only the first result is checked. If it is
                // denied, nothing opens and the user must tap again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, RESULT_LOAD_IMG);
                }
            }
        }
    }

    @OnClick(R.id.confirmButton) void onConfirmClick() {
        Mobile mobile = new Mobile();

        // An empty name field leaves the name unset instead of sending an empty string.
        if (nameEditText.getText().length() > 0)
            mobile.setName(nameEditText.getText().toString());

        if (encodedAvatar != null)
            mobile.setAvatar(encodedAvatar);

        MobileBody mobileWrapper = new MobileBody(mobile);
        // The call is asynchronous: the callbacks below run when the response or failure arrives,
        // and the stored access token goes in the header.
        Call<Mobile> call = getApiCalls().putMobileInformation(getPersistService().getAccessTokenAsHeader(), mobileWrapper);
        call.enqueue(new Callback<Mobile>() {
            @Override
            public void onResponse(Call<Mobile> call, Response<Mobile> response) {
                // 404, 422 and any other unsuccessful code show a toast; only successful codes are
                // treated as success.
                if (response.code() == 401) {
                    // 401 is checked first, so an expired or rejected token goes to
                    // handleUnauthorizedError and never reaches the toast branch.
                    handleUnauthorizedError();
                } else if (response.code() == 404 || response.code() == 422 || !response.isSuccessful()) {
                    Toast.makeText(context, "Unable to save account.", Toast.LENGTH_SHORT).show();
                } else {
                    // The mobile returned by the server replaces the stored one before navigation,
                    // so the next screen reads the saved name and avatar.
                    getPersistService().putMobile(response.body());
                    if (!fromProfileActivity) {
                        // If the returned account already has an email, the flow continues to
                        // GateStoriesActivity; if not, it goes to UserEmailActivity.
                        if (response.body().getEmail() != null) {
                            Intent tm = new Intent(context, GateStoriesActivity.class);
                            startActivity(tm);
                        } else {
                            Intent tm = new Intent(context, UserEmailActivity.class);
                            startActivity(tm);
                        }
                    }
                    // Finishing on every success removes this screen, so a user who came from the
                    // profile screen returns there.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Mobile> call, Throwable t) {
                // A network failure shows the toast only when ssidIsDevice returns false.
                if (!ssidIsDevice()) {
                    Toast.makeText(context, "Unable to save account.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        // NO_WRAP keeps the Base64 output free of line breaks, so the data URI is a single line of
        // text.
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }
}
