package co.normelia.android.activities;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

/**
 * Binds the views and clicks of UserNameActivity, beside those of its parent.
 */
public class UserNameActivity_ViewBinding extends BaseActivity_ViewBinding {
  private UserNameActivity target;

  private View setNameView;

  @UiThread
  public UserNameActivity_ViewBinding(UserNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserNameActivity_ViewBinding(final UserNameActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'nameEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.nameButton, "method 'setName'");
    setNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setName();
      }
    });
  }

  @Override
  public void unbind() {
    UserNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEditText = null;

    setNameView.setOnClickListener(null);
    setNameView = null;

    super.unbind();
  }
}
