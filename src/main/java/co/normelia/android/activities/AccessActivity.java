/*
 * Creates, edits or revokes one tenant's access for the selected gate, starting from a Tenant
 * passed in as JSON and kept in a single mutable field that every handler reads and rewrites. load
 * picks one of three layouts from the tenant's role and whether it has a Mobile, and the
 * role-switch buttons call load again after changing the role. Child screens for the contact, pin
 * and schedule return their values through onActivityResult into that same tenant. saveClick
 * validates it, flattens the phone number and sends one of four create or update requests, whose
 * responses either open a confirmation dialog or restore the form. The dialog confirmations arrive
 * in onConfirmed, which either leaves for the settings screen or deletes the tenant.
 */
package co.normelia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.NormeLiaApplication;
import co.normelia.android.R;
import co.normelia.android.constants.Keys;
import co.normelia.android.dialogs.GenericDialog;
import co.normelia.android.models.Mobile;
import co.normelia.android.models.NullPinTenant;
import co.normelia.android.models.Recurrence;
import co.normelia.android.models.Tenant;
import co.normelia.android.models.TenantEvent;
import co.normelia.android.pojos.NullRequestTenant;
import co.normelia.android.pojos.RequestTenant;
import co.normelia.android.utils.ExtensionsKt;
import co.normelia.android.utils.NetworkUtilsKt;
import co.normelia.android.utils.StringUtilsKt;
import co.normelia.android.widgets.FontIconTextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccessActivity extends BaseActivity implements GenericDialog.ConfirmListener {

    /**
     * Result-extra keys read back from the contact picker; onAccessClick sends its prefill under
     * the same two literal strings.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_NUMBER = "number";
    /**
     * Request codes for startActivityForResult, matched against requestCode in onActivityResult.
     */
    private static final int PICK_CONTACT = 0;
    private static final int PICK_PIN = 1;
    private static final int SET_SCHEDULE = 2;
    /**
     * Used by saveClick to normalise numbers: a ten-character number with no plus gets US_CODE,
     * and any other plus-less number gets only PLUS.
     */
    private static final String PLUS = "+";
    private static final String US_CODE = "+1";
    private static final int US_NUMBER_LENGTH = 10;

    /**
     * ButterKnife-bound views; saveButton and saveTenantButton both route to saveClick and are
     * both disabled while a request is in flight.
     */
    @BindView(R.id.contentRelativeLayout)
    RelativeLayout contentRelativeLayout;
    @BindView(R.id.loadingRelativeLayout)
    RelativeLayout loadingRelativeLayout;
    @BindView(R.id.accessHeaderTextView)
    TextView accessHeaderTextView;
    @BindView(R.id.grantAccessRelativeLayout)
    RelativeLayout grantAccessRelativeLayout;
    @BindView(R.id.grantAccessTextView)
    TextView grantAccessTextView;
    @BindView(R.id.scheduleValueTextView)
    TextView scheduleValueTextView;
    @BindView(R.id.scheduleRelativeLayout)
    RelativeLayout scheduleRelativeLayout;
    @BindView(R.id.tenantTypeButton)
    Button tenantTypeButton;
    @BindView(R.id.tenantTypeFullDescriptionTextView)
    TextView tenantTypeFullDescriptionTextView;
    @BindView(R.id.tenantTypeRelativeLayout)
    RelativeLayout tenantTypeRelativeLayout;
    @BindView(R.id.nameRelativeLayout)
    RelativeLayout nameRelativeLayout;
    @BindView(R.id.nameEditText)
    EditText nameEditText;
    @BindView(R.id.pinValueTextView)
    TextView pinValueTextView;
    @BindView(R.id.grantAccessChevronFontIconTextView)
    FontIconTextView grantAccessChevronFontIconTextView;
    @BindView(R.id.saveTenantButton)
    View saveTenantButton;
    @BindView(R.id.removeTextView)
    TextView removeTextView;
    @BindView(R.id.saveButton)
    Button saveButton;

    /**
     * Working copy of the tenant being edited. It is replaced wholesale by the schedule screen's
     * result and by the server's body after a successful save, so a reference to the old object
     * taken elsewhere goes stale.
     */
    private Tenant tenant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access);
        // The caller must supply the tenant as JSON under the "tenant" extra; everything else in
        // this activity dereferences this field without a null check.
        tenant = new Gson().fromJson(getIntent().getStringExtra("tenant"), Tenant.class);
    }

    @Override
    protected void load() {
        // Only the exact strings "owner" and "admin" count; any other role, including null, takes
        // the guest or no-phone branch.
        boolean isOwner = "owner".equals(tenant.getRole());
        boolean adminAccess = "admin".equals(tenant.getRole());

        if (isOwner || adminAccess) {
            showAdminLayout(isOwner);
        } else {
            // a guest without a phone number is entered by name only
            if (tenant.getMobile() == null) {
                showNoPhoneLayout();
            } else {
                showGuestLayout();
            }
        }

        // Checked after the layout is chosen so it overrides nothing the layout methods set; an id
        // is what marks a tenant as already saved on the server.
        if (tenant.getId() != null && !isOwner) {
            // allow the option to remove
            removeTextView.setVisibility(View.VISIBLE);
        } else {
            // don't allow removing the owner or a tenant that hasn't actually been added
            removeTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens leave the tenant untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_CONTACT:
                    String name = data.getStringExtra(KEY_NAME);
                    tenant.setName(name);
                    String number = data.getStringExtra(KEY_NUMBER);
                    tenant.getMobile().setNumber(number);
                    // Shows the picked contact as "name (number)", the same format initLayout uses
                    // for an existing tenant.
                    grantAccessTextView.setText(String.format("%s (%s)", name, number));
                    break;
                case PICK_PIN:
                    String pinValue = data.getStringExtra("pin");
                    tenant.setPin(pinValue);
                    pinValueTextView.setText(pinValue);
                    break;
                case SET_SCHEDULE:
                    // The schedule screen received the whole tenant as JSON and returns it whole,
                    // so this replaces the working copy rather than merging one field.
                    tenant = new Gson().fromJson(data.getStringExtra("tenant"), Tenant.class);
                    scheduleValueTextView.setText(getAccessTypeRes());
                    break;
            }
        }
    }

    /**
     * Handles the confirmation of one of the dialogs shown by this activity.
     *
     * @param resultType The ID of the confirmed dialog.
     */
    @Override
    public void onConfirmed(int resultType) {
        switch (resultType) {

            // dialog_tell_pin
            case Keys.FRAGMENT_ID_TENANT_CONFIRMED:
                // Restores the form before leaving so the loading layout left up after a
                // successful create does not linger if the finish is delayed.
                contentRelativeLayout.setVisibility(View.VISIBLE);
                loadingRelativeLayout.setVisibility(View.GONE);
                Intent intent = new Intent(this, AccessSettingsActivity.class);
                // Starts the settings screen as a new task on top of home, and finish removes this
                // screen so back does not return to the saved form.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                startActivity(intent);
                finish();
                break;


            // revokeTenantFragment
            case Keys.FRAGMENT_ID_REVOKE_TENANT:

                // run api call to delete tenant
                NormeLiaApplication.getInstance().changeApiBaselink(false);
                // The base link is switched before building the call so the request goes to the
                // API selected by changeApiBaselink(false), matching the save requests.
                Call<ResponseBody> deleteTenantCall = getApiCalls().deleteTenant(tenant.getId(), getPersistService().getAccessTokenAsHeader());
                deleteTenantCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Any status other than 200 is treated as failure, and the local store is
                        // only updated on 200, so the list keeps the tenant when the server
                        // refuses.
                        if (response.code() != 200) {
                            Log.e(TAG, "Error " + response.code() + ": " + response.message());
                            ExtensionsKt.showErrorPopup(AccessActivity.this,
                                    R.string.failed_delete_tenant,
                                    NetworkUtilsKt.parseErrorDetails(response),
                                    null);
                        } else {
                            getTenantsStore().deleteTenant(tenant.getId(), getPersistService().getSelectedGateId());
                        }

                        // The screen closes after any HTTP response, so the error popup is shown
                        // just as the activity finishes.
                        finish();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On the device's own network the failure is swallowed with no message and
                        // the screen stays open.
                        if (ssidIsDevice()) {
                            return;
                        }
                        Log.e(TAG, String.valueOf(t.getMessage()));
                        ExtensionsKt.showErrorPopup(AccessActivity.this, R.string.failed_delete_tenant, t, null);
                    }
                });

                break;

            default:
                Log.d(TAG, "Not tenant fragment.");
        }
    }

    /**
     * Launch the pin activity.
     */
    @OnClick(R.id.pinRelativeLayout)
    void onPinClick() {
        Intent addPinIntent = new Intent(this, TenantAddPinActivity.class);
        // Passes the current pin only when one exists so the pin screen can prefill it.
        if (tenant.getPin() != null) {
            addPinIntent.putExtra("pin", tenant.getPin());
        }
        startActivityForResult(addPinIntent, PICK_PIN);
    }

    /**
     * Launch the contact activity.
     */
    @OnClick(R.id.grantAccessRelativeLayout)
    void onAccessClick() {
        Intent intent = new Intent(this, TenantAddContactActivity.class);
        // Prefill is only possible when the tenant has a Mobile; a tenant without one starts the
        // picker empty.
        if (tenant.getMobile() != null) {
            if (tenant.getName() != null) {
                intent.putExtra("name", tenant.getName());
            }
            if (tenant.getMobile().getNumber() != null) {
                intent.putExtra("number", tenant.getMobile().getNumber());
            }
        }
        startActivityForResult(intent, PICK_CONTACT);
    }

    /**
     * Launch the schedule activity.
     */
    @OnClick(R.id.scheduleRelativeLayout)
    void scheduleClick() {
        Intent scheduleIntent = new Intent(this, AccessScheduleActivity.class);
        // Sends the entire tenant, not just the event, because the result handler replaces the
        // whole object with what comes back.
        scheduleIntent.putExtra("tenant", new Gson().toJson(tenant));
        startActivityForResult(scheduleIntent, SET_SCHEDULE);
    }

    @OnClick(R.id.removeTextView)
    void handleClickRemoveAccess() {
        launchRevokeTenantFragment();
    }

    /**
     * Shows the dialog asking to confirm revoking the tenant's access.
     */
    public void launchRevokeTenantFragment() {
        FragmentTransaction deleteFragTrans = getSupportFragmentManager().beginTransaction();
        // Removing an earlier dialog with the same tag keeps repeated taps from stacking two
        // revoke dialogs.
        Fragment existingFrag = getSupportFragmentManager().findFragmentByTag("revokeTenantFragment");
        if (existingFrag != null) {
            deleteFragTrans.remove(existingFrag);
        }
        GenericDialog confirmFrag = GenericDialog.newInstance(Keys.FRAGMENT_ID_REVOKE_TENANT, "Revoke Access?", "Are you sure you want to revoke access for " + tenant.getName() + "?", "Confirm revoke", "NEVERMIND", true);
        // Adding a fragment to a destroyed activity's manager would fail, so the dialog is skipped
        // then; commitAllowingStateLoss lets it commit even after state has been saved.
        if (!this.isDestroyed()) {
            deleteFragTrans.add(confirmFrag, "revokeTenantFragment");
            deleteFragTrans.commitAllowingStateLoss();
        }
    }

    /**
     * Creates and displays the tenant confirm fragment.
     */
    private void launchConfirmFragment(boolean hasMobile) {

        // show confirmation dialog
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog_tell_pin");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        // Placed on the back stack with the old dialog's removal, so back reverses the whole
        // transaction.
        fragmentTransaction.addToBackStack(null);

        String title, body, buttonText;
        // hasMobile comes from the server's returned tenant. Without a phone the body also
        // includes the pin, and the button text differs.
        if (hasMobile) {
            // set content for contact flow
            title = getString(R.string.tenant_confirm_title);
            body = getString(R.string.tenant_confirm_body, tenant.getName());
            buttonText = getString(R.string.tenant_confirm_button);
        } else {
            // set content for no mobile flow
            title = getString(R.string.tenant_confirm_title);
            body = getString(R.string.tenant_confirm_body_no_phone, tenant.getName(), tenant.getPin());
            buttonText = getString(R.string.tenant_confirm_button_no_phone);
        }

        // The dialog's id routes its confirmation to the FRAGMENT_ID_TENANT_CONFIRMED branch of
        // onConfirmed.
        GenericDialog dialogFragment = GenericDialog.newInstance(Keys.FRAGMENT_ID_TENANT_CONFIRMED, title, body, buttonText, null, false);
        fragmentTransaction.add(dialogFragment, "dialog_tell_pin");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showAdminLayout(boolean isOwner) {
        // initLayout runs first because it makes the tenant-type row visible; the owner branch
        // below must hide it afterwards.
        initLayout();
        // Admins and owners have no schedule, so that row is hidden.
        scheduleRelativeLayout.setVisibility(View.GONE);
        if (isOwner) {
            tenantTypeRelativeLayout.setVisibility(View.GONE);
        } else {
            tenantTypeButton.setText(getText(R.string.switch_guest));
            // Switching to guest clears the event to a fresh TenantEvent and rebuilds the layout
            // through load, which then shows the schedule row.
            tenantTypeButton.setOnClickListener(view -> {
                tenant.setRole("guest");
                tenant.setEvent(new TenantEvent());
                load();
            });
            tenantTypeFullDescriptionTextView.setText(getText(R.string.guest_full_description));
            tenantTypeRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showGuestLayout() {
        initLayout();
        scheduleValueTextView.setText(getAccessTypeRes());
        scheduleRelativeLayout.setVisibility(View.VISIBLE);
        tenantTypeButton.setText(getText(R.string.switch_admin));
        // Switching to admin likewise resets the event, since load will hide the schedule that
        // held it.
        tenantTypeButton.setOnClickListener(view -> {
            tenant.setRole("admin");
            tenant.setEvent(new TenantEvent());
            load();
        });
        tenantTypeFullDescriptionTextView.setText(getText(R.string.admin_full_description));
    }

    private void initLayout() {
        // A null id means an unsaved tenant: the contact row stays tappable with its chevron,
        // while an existing tenant's contact is fixed.
        if (tenant.getId() == null) {
            accessHeaderTextView.setText(getText(R.string.new_access));
            grantAccessRelativeLayout.setClickable(true);
            grantAccessChevronFontIconTextView.setVisibility(View.VISIBLE);
        } else {
            accessHeaderTextView.setText(getText(R.string.edit_access));
            grantAccessRelativeLayout.setClickable(false);
            if (tenant != null && tenant.getMobile() != null) {
                grantAccessTextView.setText(String.format("%s (%s)",  tenant.getName(), tenant.getMobile().getNumber()));
            }
            // INVISIBLE rather than GONE keeps the chevron's space, so the row's text does not
            // shift.
            grantAccessChevronFontIconTextView.setVisibility(View.INVISIBLE);
            if (tenant.getPin() != null) {
                pinValueTextView.setText(tenant.getPin());
            } else {
                pinValueTextView.setText(R.string.choose);
            }
        }
        // Every layout that uses initLayout hides the free-text name row, and saveClick reads that
        // visibility to tell this flow from the no-phone one.
        nameRelativeLayout.setVisibility(View.GONE);
        grantAccessRelativeLayout.setVisibility(View.VISIBLE);
        tenantTypeRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in a fixed order, so an event with both a recurrence frequency and an end time is
     * shown as recurring. An event whose Recurrence has a null frequency, as saveClick attaches,
     * falls through to the end-time check: temporary if endsAt is set, otherwise permanent. No
     * event at all shows the choose prompt.
     */
    private int getAccessTypeRes() {
        TenantEvent event = tenant.getEvent();
        if (event == null) {
            return R.string.choose;
        } else if (event.getRecurrence() != null && event.getRecurrence().getFrequency() != null) {
            return R.string.type_recurring;
        } else if (event.getEndsAt() != null) {
            return R.string.type_temporary;
        } else {
            return R.string.type_permanent;
        }
    }

    private void showNoPhoneLayout() {

        if (tenant.getId() == null) {
            accessHeaderTextView.setText(getText(R.string.new_access));
        } else {
            accessHeaderTextView.setText(getText(R.string.edit_access));
            nameEditText.setText(tenant.getName());
            // Puts the cursor after the existing name so typing appends to it.
            nameEditText.setSelection(tenant.getName().length());
            if (tenant.getPin() != null) {
                pinValueTextView.setText(tenant.getPin());
            } else {
                pinValueTextView.setText(R.string.choose);
            }
            scheduleValueTextView.setText(getAccessTypeRes());
        }
        nameEditText.requestFocus();
        nameRelativeLayout.setVisibility(View.VISIBLE);

        // This flow has no contact row or role switch; the name comes from the text field and the
        // schedule stays editable.
        grantAccessRelativeLayout.setVisibility(View.GONE);
        scheduleRelativeLayout.setVisibility(View.VISIBLE);
        tenantTypeRelativeLayout.setVisibility(View.GONE);
    }

    @OnClick({R.id.saveButton, R.id.saveTenantButton})
    void saveClick() {
        // The form is hidden and both save buttons disabled before any check, so every early
        // return below must call showContentLayout to undo it.
        contentRelativeLayout.setVisibility(View.GONE);
        loadingRelativeLayout.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
        saveTenantButton.setEnabled(false);

        // A visible name row means the no-phone flow, which takes the typed name and skips the
        // number check.
        if (nameRelativeLayout.getVisibility() == View.VISIBLE) {
            tenant.setName(nameEditText.getText().toString());
        } else if (tenant.getMobile() != null && TextUtils.isEmpty(tenant.getMobile().getNumber())) {
            Toast.makeText(this, R.string.number_required, Toast.LENGTH_SHORT).show();
            showContentLayout();
            return;
        }

        if (TextUtils.isEmpty(tenant.getName())) {
            Toast.makeText(this, R.string.name_required, Toast.LENGTH_SHORT).show();
            showContentLayout();
            return;
        }

        // Example: "5551234567" has ten characters and no plus, so it becomes "+15551234567".
        // "447700900123" becomes "+447700900123". A number already containing "+" is sent
        // unchanged.
        String number = tenant.getMobile() == null ? null : tenant.getMobile().getNumber();
        if (!TextUtils.isEmpty(number) && !number.contains(PLUS)) {
            if (number.length() == US_NUMBER_LENGTH) {
                tenant.getMobile().setNumber(US_CODE + number);
            } else {
                tenant.getMobile().setNumber(PLUS + number);
            }
        }

        tenant.setName(tenant.getName());
        // The payload carries the number in the flat mobileNumber field and no Mobile object, so
        // the failure paths rebuild the Mobile from name and mobileNumber.
        if (tenant.getMobile() != null) {
            tenant.setMobileNumber(tenant.getMobile().getNumber());
        }
        tenant.setMobile(null);

        // set recurrence to null explicitly if payload does not have recurrence
        if (tenant.getEvent() != null && tenant.getEvent().getRecurrence() == null) {
            Recurrence recurrence = new Recurrence();
            recurrence.setFrequency(null);
            tenant.getEvent().setRecurrence(recurrence);
        }

        // decide which payload to send based on whether a four-digit pin is included
        if ((tenant.getPin() != null) && tenant.getPin().length() == 4) {
            RequestTenant requestTenant = new RequestTenant();
            requestTenant.setTenant(tenant);
            NormeLiaApplication.getInstance().changeApiBaselink(false);

            // A null id selects a POST to the selected gate; otherwise a PUT addressed by the
            // tenant's id.
            if (tenant.getId() == null) {
                // tenant is new, so post it
                Call<Tenant> postTenantCall = getNullApiCalls().postTenant(getPersistService().getSelectedGateId(), getPersistService().getAccessTokenAsHeader(), requestTenant);
                postTenantCall.enqueue(new Callback<Tenant>() {
                    @Override
                    public void onResponse(@NonNull Call<Tenant> call, @NonNull Response<Tenant> response) {
                        saveNewResponse(response);
                    }

                    @Override
                    public void onFailure(@NonNull Call<Tenant> call, @NonNull Throwable t) {
                        saveTenantFailure(t);
                    }
                });
            } else {
                // tenant is existing, so put it
                Call<Tenant> putTenantCall = getNullApiCalls().putTenant(tenant.getId(), getPersistService().getAccessTokenAsHeader(), requestTenant);
                putTenantCall.enqueue(new Callback<Tenant>() {
                    @Override
                    public void onResponse(@NonNull Call<Tenant> call, @NonNull Response<Tenant> response) {
                        saveExistingResponse(response);
                    }

                    @Override
                    public void onFailure(@NonNull Call<Tenant> call, @NonNull Throwable t) {
                        saveTenantFailure(t);
                    }
                });
            }
        } else {
            // convert Tenant into NullPinTenant
            NullPinTenant nullPinTenant = gson.fromJson(gson.toJson(tenant), NullPinTenant.class);
            NullRequestTenant nullRequestTenant = new NullRequestTenant();
            nullRequestTenant.setTenant(nullPinTenant);

            NormeLiaApplication.getInstance().changeApiBaselink(false);

            if (tenant.getId() == null) {
                // tenant is new, so post it
                Call<Tenant> postTenantCall = getNullApiCalls().postNullPinTenant(getPersistService().getSelectedGateId(), getPersistService().getAccessTokenAsHeader(), nullRequestTenant);
                postTenantCall.enqueue(new Callback<Tenant>() {
                    @Override
                    public void onResponse(@NonNull Call<Tenant> call, @NonNull Response<Tenant> response) {
                        saveNewResponse(response);
                    }

                    @Override
                    public void onFailure(@NonNull Call<Tenant> call, @NonNull Throwable t) {
                        saveTenantFailure(t);
                    }
                });
            } else {
                // tenant is existing, so put it
                Call<Tenant> putTenantCall = getNullApiCalls().putNullPinTenant(tenant.getId(), getPersistService().getAccessTokenAsHeader(), nullRequestTenant);
                putTenantCall.enqueue(new Callback<Tenant>() {
                    @Override
                    public void onResponse(@NonNull Call<Tenant> call, @NonNull Response<Tenant> response) {
                        saveNewResponse(response);
                    }

                    @Override
                    public void onFailure(@NonNull Call<Tenant> call, @NonNull Throwable t) {
                        saveTenantFailure(t);
                    }
                });
            }
        }
    }

    private void showContentLayout() {
        // Reverses the loading state set at the start of saveClick so the user can edit and retry.
        contentRelativeLayout.setVisibility(View.VISIBLE);
        loadingRelativeLayout.setVisibility(View.GONE);
        saveButton.setEnabled(true);
        saveTenantButton.setEnabled(true);
    }

    /**
     * If the response is successful, add the tenant normally. Otherwise, test the error codes.
     *
     * @param response the data (or errors) received from the server
     */
    private void saveNewResponse(Response<Tenant> response) {
        // On success the loading layout stays up; it is cleared when the confirmation dialog is
        // accepted in onConfirmed.
        switch (response.code()) {
            // if we were successful, confirm and add to stored list
            case 200:
                getTenantsStore().addTenant(response.body(), getPersistService().getSelectedGateId());
                // From here on the server's copy is the working tenant, so the confirmation text
                // uses its name and pin.
                tenant = response.body();
                launchConfirmFragment(response.body().getMobile() != null);
                break;

            // if the response was unauthorized, assume the user's token expired and return them to login
            case 401:
                handleUnauthorizedError();
                break;

            // in all other cases, show an error that the message could not be sent
            default:
                Log.e(TAG, "Error " + response.code() + ": " + response.message());
                showFailedSaveMessage(response);
                // Rebuilds the Mobile that saveClick cleared, so a retry takes the same number
                // check and normalisation again.
                tenant.setMobile(new Mobile(tenant.getName(), tenant.getMobileNumber()));
                showContentLayout();
        }
    }

    /**
     * If the response is successful, add the tenant normally. Otherwise, test the error codes.
     *
     * @param response the data (or errors) received from the server
     */
    private void saveExistingResponse(Response<Tenant> response) {
        // Unlike the create path, the form is restored before the status is examined, for every
        // code.
        showContentLayout();

        switch (response.code()) {
            // if we were successful, confirm and add to stored list
            case 200:
                Log.d(TAG, "Successful response: " + response.code());
                getTenantsStore().addTenant(response.body(), getPersistService().getSelectedGateId());
                tenant = response.body();
                launchConfirmFragment(response.body().getMobile() != null);
                break;

            // if the response was unauthorized, assume the user's token expired and return them to login
            case 401:
                handleUnauthorizedError();
                break;

            // in all other cases, show an error that the message could not be sent
            default:
                showFailedSaveMessage(response);
                break;
        }
    }

    /**
     * Shows the failed save message (uses errors from response body if found).
     *
     * @param response the response recieved from the server
     */
    private void showFailedSaveMessage(Response<?> response) {
        String failedMessage = null;
        String errorBody = "Error " + response.code() + ": ";
        try {
            // The error body is read once into a string and used both for the details text and for
            // parsing.
            String responseBody = response.errorBody().string();
            errorBody += responseBody;
            // Parses the error body as a Tenant to reach its errors list; for example a body whose
            // errors list holds two messages shows them joined by concatElements, while an empty
            // list, a missing field or an unparsable body falls back to the generic failed_save
            // text.
            Tenant errorTenant = new Gson().fromJson(responseBody, Tenant.class);
            if ((errorTenant != null) && (errorTenant.getErrors() != null) && (errorTenant.getErrors().size() > 0)) {
                failedMessage = StringUtilsKt.concatElements(errorTenant.getErrors());
            }
        } catch (IOException | JsonParseException e) {
            // A read or parse failure still shows the popup below, with the generic message and
            // whatever part of the details was built.
            e.printStackTrace();
        }

        ExtensionsKt.showErrorPopup(this,
                failedMessage == null ? getString(R.string.failed_save) : failedMessage,
                errorBody,
                null);
    }

    private void showFailedSaveMessage(Throwable t) {
        ExtensionsKt.showErrorPopup(this, R.string.failed_save, t, null);
    }

    /**
     * Logs error, shows failed save message and display the content layout.
     *
     * @param t the throwable returned from the save tenant request
     */
    private void saveTenantFailure(Throwable t) {
        // Same restoration as after a rejected response: without it the retry would see no Mobile
        // and skip the number check. On the device's own network only the message is skipped.
        tenant.setMobile(new Mobile(tenant.getName(), tenant.getMobileNumber()));
        showContentLayout();
        if (ssidIsDevice()) {
            return;
        }

        // String.valueOf keeps a null message from failing the log call.
        Log.e(TAG, String.valueOf(t.getMessage()));
        showFailedSaveMessage(t);
    }
}
