/*
 * Screen that collects an address and zip code for a gate whose name comes from the launching
 * intent, then asks the server to create that gate. onCreate recovers the name from saved state or
 * the intent extras. createClick checks both fields and swaps the form for a progress view, and
 * postGate sends the request asynchronously. The callback then either stores the returned gate and
 * closes the screen, or calls failedToPost to bring the form back for another try.
 */
package co.normelia.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.R;
import co.normelia.android.models.Gate;
import co.normelia.android.pojos.RequestGate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressActivity extends BaseActivity {

    Context context;
    String gateName;

    @BindView(R.id.addressLayout)
    LinearLayout addressLayout;
    @BindView(R.id.progressBar)
    RelativeLayout progressBar;
    @BindView(R.id.gateZip)
    EditText gateZip;
    @BindView(R.id.gateAddress)
    EditText gateAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        // Shows a numeric keyboard for the zip field.
        gateZip.setInputType(InputType.TYPE_CLASS_NUMBER);
        context = this;

        // Saved state takes priority over the intent, so the name survives recreation; with no
        // extras, gateName stays null and is sent as a null display name.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                gateName = null;
            } else {
                gateName = extras.getString("gate_name");
            }
        } else {
            gateName = (String) savedInstanceState.getSerializable("gate_name");
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back with a String cast.
        outState.putSerializable("gate_name", gateName);
    }

    @Override
    protected void load() {

    }

    @OnClick(R.id.confirmButton)
    void createClick(){
        // Address is checked before zip, so with both empty only the address message appears;
        // length zero is the only rejected value, so an entry of spaces passes.
        if(gateAddress.getText().length() == 0){
            Toast.makeText(this, "Please set the gate's address", Toast.LENGTH_SHORT).show();
        }else if(gateZip.getText().length() == 0){
            Toast.makeText(this, "Please set the gate's zipcode", Toast.LENGTH_SHORT).show();
        }else {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            addressLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            postGate();
        }
    }

    private void postGate(){
        final RequestGate requestGate = new RequestGate();
        requestGate.setAddress1(gateAddress.getText().toString());
        requestGate.setDisplayName(gateName);
        requestGate.setZipcode(gateZip.getText().toString());
        // enqueue returns at once, and the form stays hidden until one of the two callbacks runs.
        getApiCalls().createGate(getPersistService().getAccessTokenAsHeader(), requestGate).enqueue(new Callback<Gate>() {
            @Override
            public void onResponse(Call<Gate> call, Response<Gate> response) {
                // 401, 404 and any other unsuccessful code are handled as failure; only successful
                // codes take the success path and read the body.
                if(response.code()==401 || response.code()==404 || !response.isSuccessful()){
                    failedToPost();
                }else {
                    // Selected id is stored before the gate itself; the screen then closes.
                    getPersistService().putSelectedGateId(response.body().getId());
                    getPersistService().putGate(response.body());
                    Toast.makeText(AddressActivity.this, "Your gate has been created", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Gate> call, Throwable t) {
                // String.valueOf turns a null message into the text null instead of throwing.
                Log.e(TAG, String.valueOf(t.getMessage()));
                failedToPost();
            }
        });
    }

    private void failedToPost(){
        // Undoes the view swap made in createClick so the user can edit the fields and send again.
        Toast.makeText(context, "Gate failed to create.", Toast.LENGTH_SHORT).show();
        addressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
