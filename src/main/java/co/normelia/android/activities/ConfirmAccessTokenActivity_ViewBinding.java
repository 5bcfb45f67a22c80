package co.normelia.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

/**
 * Binds the views and clicks of ConfirmAccessTokenActivity, beside those of its parent.
 */
public class ConfirmAccessTokenActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ConfirmAccessTokenActivity target;

  private View setConfirmAccessView;

  @UiThread
  public ConfirmAccessTokenActivity_ViewBinding(ConfirmAccessTokenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmAccessTokenActivity_ViewBinding(final ConfirmAccessTokenActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.confirmLayout = Utils.findRequiredViewAsType(source, R.id.confirmLayout, "field 'confirmLayout'", LinearLayout.class);
    target.confirmAccess = Utils.findRequiredViewAsType(source, R.id.confirm_access, "field 'confirmAccess'", EditText.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirm_button, "field 'confirmButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.confirm_button, "method 'setConfirmAccess'");
    setConfirmAccessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setConfirmAccess();
      }
    });
  }

  @Override
  public void unbind() {
    ConfirmAccessTokenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.confirmLayout = null;
    target.confirmAccess = null;
    target.confirmButton = null;
    target.progressBar = null;

    setConfirmAccessView.setOnClickListener(null);
    setConfirmAccessView = null;

    super.unbind();
  }
}
