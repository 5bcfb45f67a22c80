package co.normelia.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

/**
 * Binds the views and clicks of CreateAccountActivity, beside those of its parent.
 */
public class CreateAccountActivity_ViewBinding extends BaseActivity_ViewBinding {
  private CreateAccountActivity target;

  private View onImageClickView;

  private View onConfirmClickView;

  @UiThread
  public CreateAccountActivity_ViewBinding(CreateAccountActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateAccountActivity_ViewBinding(final CreateAccountActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.imageLinearLayout = Utils.findRequiredViewAsType(source, R.id.imageLinearLayout, "field 'imageLinearLayout'", LinearLayout.class);
    target.createAccountImage = Utils.findRequiredViewAsType(source, R.id.createAccountImage, "field 'createAccountImage'", ImageView.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.confirmButton, "field 'confirmButton'", Button.class);
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'nameEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.imageLinearLayout, "method 'onImageClick'");
    onImageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirmButton, "method 'onConfirmClick'");
    onConfirmClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  public void unbind() {
    CreateAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageLinearLayout = null;
    target.createAccountImage = null;
    target.confirmButton = null;
    target.nameEditText = null;

    onImageClickView.setOnClickListener(null);
    onImageClickView = null;

    onConfirmClickView.setOnClickListener(null);
    onConfirmClickView = null;

    super.unbind();
  }
}
