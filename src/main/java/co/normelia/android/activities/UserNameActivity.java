/*
 * The name step of the profile flow: it collects a name and, when one is entered, passes it in the
 * "name" extra to UserEmailActivity, which reads that extra. This screen is not finished, so going
 * back from the email step returns here.
 */
package co.normelia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import co.normelia.android.R;
import co.normelia.android.utils.StringUtils;

public class UserNameActivity extends BaseActivity {
	@BindView(R.id.nameEditText) EditText nameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_name);
	}

	@OnClick(R.id.nameButton)
	public void setName() {
		String name = nameEditText.getText().toString();

		if(StringUtils.isEmpty(name)) {
			Toast.makeText(this, "You must enter your name.", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(UserNameActivity.this, UserEmailActivity.class);
			intent.putExtra("name", name);
			startActivity(intent);
		}
	}
}
