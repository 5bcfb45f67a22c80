/*
 * Lets the user type, or pick from contacts, a name and a phone number, and returns them to the
 * caller as "name" and "number" extras with RESULT_OK. Incoming extras with the same keys prefill
 * the fields. Tapping the contact row goes through the permissions dispatcher, which calls
 * openContacts once READ_CONTACTS is granted. The picked contact comes back in onActivityResult,
 * which fills both fields and tenant. onConfirmClick reads the fields, so any edits made after
 * picking are what gets returned.
 */
package co.normelia.android.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.R;
import co.normelia.android.models.Mobile;
import co.normelia.android.models.Tenant;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class TenantAddContactActivity extends BaseActivity {

    private static final int PICK_CONTACT = 1;

    private static final int MINIMUM_PHONE_LENGTH = 7;
    /**
     * Builds "\+?[\d]{7,}": an optional plus, then at least seven digits and nothing else, since
     * matches() must cover the whole string. "+5551234" passes; "555-1234" and "123456" fail.
     */
    private static final String NUMBER_PATTERN = "\\+?[\\d]{" + MINIMUM_PHONE_LENGTH + ",}";

    /**
     * The same keys are used for the incoming prefill extras and for the result extras.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_NUMBER = "number";

    @BindView(R.id.showNameTextView)
    EditText showNameTextEdit;
    @BindView(R.id.showNumberTextView)
    EditText showNumberTextEdit;

    private Tenant tenant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_add_contact);

        tenant = new Tenant();

        String name = getIntent().getStringExtra(KEY_NAME);
        if (!TextUtils.isEmpty(name)) {
            tenant.setName(name);
            showNameTextEdit.setText(tenant.getName());
            showNameTextEdit.requestFocus();
        }

        String number = getIntent().getStringExtra(KEY_NUMBER);
        if (!TextUtils.isEmpty(number)) {
            Mobile mobile = new Mobile();
            mobile.setNumber(number);
            tenant.setMobile(mobile);
            showNumberTextEdit.setText(mobile.getNumber());
            // When both extras are present, the number field asks for focus last, so it ends up
            // focused.
            showNumberTextEdit.requestFocus();
        }
    }

    @OnClick(R.id.contactRelativeLayout)
    void onContactClick() {
        // Goes through the dispatcher rather than calling openContacts directly, so READ_CONTACTS
        // is checked or requested first.
        TenantAddContactActivityPermissionsDispatcher.openContactsWithPermissionCheck(this);
    }

    @OnClick(R.id.confirmButton)
    void onConfirmClick() {
        Intent intent = new Intent();
        String name = showNameTextEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.name_required, Toast.LENGTH_SHORT).show();
            return;
        }

        String number = showNumberTextEdit.getText().toString();
        // A valid phone number must have at least 7 digits
        if (TextUtils.isEmpty(number) || !number.matches(NUMBER_PATTERN)) {
            Toast.makeText(this, R.string.number_required, Toast.LENGTH_SHORT).show();
            return;
        }

        intent.putExtra(KEY_NAME, name);
        intent.putExtra(KEY_NUMBER, number);

        // If the user backs out without confirming, no OK result is set here.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only PICK_CONTACT is handled; other request codes stop after the super call.
        switch (reqCode) {
            case PICK_CONTACT:
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    // Queries the picked contact's URI with all columns; moveToFirst positions the
                    // cursor on its row.
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    c.moveToFirst();

                    String hasNumber = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds
                            .Phone.HAS_PHONE_NUMBER));
                    String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                    // HAS_PHONE_NUMBER reads "1" when the contact has at least one number.
                    if (hasNumber.equals("1")) {
                        // A second query reads the phone table, filtered to rows whose CONTACT_ID
                        // equals the picked contact's _ID.
                        Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone
                                .CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[] {id}, null);

                        // The break after the first row means only the first listed number is
                        // used.
                        while (numbers.moveToNext()) {
                            String num = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds
                                    .Phone.NUMBER));

                            // Remove hyphen, space, brackets from the phone numbers
                            num = num.replaceAll("[-() ]", "");

                            showNameTextEdit.setText(name);
                            showNumberTextEdit.setText(num);

                            tenant.setMobileNumber(num);
                            tenant.setName(name);

                            break;
                        }
                        numbers.close();
                    } else {
                        Toast.makeText(TenantAddContactActivity.this, "This contact has no phone number",
                                Toast.LENGTH_LONG).show();
                    }

                    c.close();
                }
        }
    }

    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    void openContacts() {
        Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactIntent, PICK_CONTACT);
    }

    @OnShowRationale(Manifest.permission.READ_CONTACTS)
    void showRationaleForAudio(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage("GateApp needs access to your contacts.")
                .setPositiveButton("Allow", (dialogInterface, i) -> request.proceed())
                .setNegativeButton("Deny", (dialog, which) -> request.cancel())
                .show();
    }

    @OnPermissionDenied(Manifest.permission.READ_CONTACTS)
    void showDeniedForAudio() {
        Toast.makeText(this, "Permission denied. Cannot access contacts", Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
    void showNeverAskForAudio() {
        Toast.makeText(this, "Never ask again for contacts permission.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the dispatcher is what runs openContacts after a grant.
        TenantAddContactActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
