/*
 * Shows the stored mobile profile (name, number, email, avatar) and routes taps to the account or
 * email editing screens. The load override reads everything from the persist service's mobile
 * record. onCreate only sets the layout and the context used by Glide and the intents.
 */
package co.normelia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import co.normelia.android.R;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends ConnectedActivity {

    /**
     * Set in onCreate to this activity and used as the Glide context and intent origin. It is null
     * until then.
     */
    Context context;
    String metaAvatarUrl;
    String userNumber, userName, userEmail;

    @Bind(R.id.profileImageLinearLayout)
    LinearLayout profileImageLinearLayout;
    @Bind(R.id.profileCircleImageView)
    CircleImageView profileCircleImageView;
    @Bind(R.id.showNumberTextView)
    TextView showNumberTextView;
    @Bind(R.id.emailEditRelativeLayout)
    RelativeLayout emailEditRelativeLayout;
    @Bind(R.id.showEmailTextView)
    TextView showEmailTextView;
    @Bind(R.id.nameEditRelativeLayout)
    RelativeLayout nameEditRelativeLayout;
    @Bind(R.id.showNameTextView)
    TextView showNameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = ProfileActivity.this;
    }

    /**
     * Empty override: a new intent delivered to a running instance changes nothing, and the
     * activity's current intent is not replaced.
     */
    @Override
    protected void onNewIntent(Intent intent) {

    }

    @Override
    protected void load() {

        // With no mobile record nothing is set, and the views keep whatever the layout provides.
        if (getPersistService().getMobile() != null) {
            metaAvatarUrl = getPersistService().getMobile().getAvatarUrl();

            if (getPersistService().getMobile().getName() != null) {
                showNameTextView.setText(getPersistService().getMobile().getName());
            }
            // Loads the avatar as a bitmap into the circular view. With no URL, the view keeps its
            // layout image.
            if (metaAvatarUrl != null) {
                Glide.with(context)
                        .asBitmap()
                        .load(metaAvatarUrl)
                        .into(profileCircleImageView);
            }
            userNumber = getPersistService().getMobile().getNumber();

            if (userNumber != null) {
                showNumberTextView.setText(userNumber);
            }

            // Sets the name a second time from a fresh read, overwriting the earlier setText.
            userName = getPersistService().getMobile().getName();

            if (userName != null) {
                showNameTextView.setText(userName);
            }

            userEmail = getPersistService().getMobile().getEmail();

            if (userEmail != null) {
                showEmailTextView.setText(userEmail);
            }
        }
    }

    /**
     * Back always goes to GateStoriesActivity with fromProfile set, then finishes this screen,
     * rather than returning to whatever opened it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, GateStoriesActivity.class);
        intent.putExtra("fromProfile", true);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.profileImageLinearLayout)
    void imageClick() {
        launchCreateAccountActivity();
    }

    @OnClick(R.id.nameEditRelativeLayout)
    void nameClick() {
        launchCreateAccountActivity();
    }

    @OnClick(R.id.emailEditRelativeLayout)
    void emailClick() {
        Intent intent = new Intent(context, UserEmailActivity.class);
        // The extra is this activity's simple class name, so the email screen receives
        // ProfileActivity as its origin.
        intent.putExtra("from_activity", context.getClass().getSimpleName());
        startActivity(intent);
    }

    /**
     * Shared by the image and name taps. This screen stays open underneath, since finish is not
     * called.
     */
    private void launchCreateAccountActivity() {
        Intent intent = new Intent(context, CreateAccountActivity.class);
        intent.putExtra("from_activity", context.getClass().getSimpleName());
        startActivity(intent);
    }
}
