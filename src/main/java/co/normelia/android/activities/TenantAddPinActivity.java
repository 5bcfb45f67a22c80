/*
 * Edits a PIN passed in as the "pin" extra and returns it under the same key with RESULT_OK once
 * it has at least four characters.
 */
package co.normelia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.R;

public class TenantAddPinActivity extends BaseActivity {

    @BindView(R.id.pinEditText)
    EditText pinEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant_add_pin);

        pinEditText.requestFocus();

        String pin = getIntent().getStringExtra("pin");
        // A missing extra shows an empty field. A present one puts the cursor at its end, so
        // typing appends.
        pinEditText.setText(pin != null ? pin : "");
        if (pin != null) {
            pinEditText.setSelection(pin.length());
            pinEditText.requestFocus();
        }
    }

    @OnClick(R.id.pinButton)
    void save() {
        // Only a minimum is enforced: "12" is rejected, while "1234" and "12345" are accepted.
        if (pinEditText.getText().length() < 4) {
            Toast.makeText(TenantAddPinActivity.this, "Invalid pin. Your pin needs to have 4 numbers",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("pin", pinEditText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
