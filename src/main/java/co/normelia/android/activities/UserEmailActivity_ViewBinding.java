package co.normelia.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

/**
 * Binds the views and clicks of UserEmailActivity, beside those of its parent.
 */
public class UserEmailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private UserEmailActivity target;

  private View setEmailView;

  @UiThread
  public UserEmailActivity_ViewBinding(UserEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserEmailActivity_ViewBinding(final UserEmailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.emailEditText, "field 'emailEditText'", TextView.class);
    target.emailButton = Utils.findRequiredViewAsType(source, R.id.emailButton, "field 'emailButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.emailButton, "method 'setEmail'");
    setEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setEmail();
      }
    });
  }

  @Override
  public void unbind() {
    UserEmailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.emailButton = null;

    setEmailView.setOnClickListener(null);
    setEmailView = null;

    super.unbind();
  }
}
