package co.normelia.android.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

/**
 * Binds the views and clicks of AddressActivity, beside those of its parent.
 */
public class AddressActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AddressActivity target;

  private View createClickView;

  @UiThread
  public AddressActivity_ViewBinding(AddressActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressActivity_ViewBinding(final AddressActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.addressLayout = Utils.findRequiredViewAsType(source, R.id.addressLayout, "field 'addressLayout'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", RelativeLayout.class);
    target.gateZip = Utils.findRequiredViewAsType(source, R.id.gateZip, "field 'gateZip'", EditText.class);
    target.gateAddress = Utils.findRequiredViewAsType(source, R.id.gateAddress, "field 'gateAddress'", EditText.class);
    view = Utils.findRequiredView(source, R.id.confirmButton, "method 'createClick'");
    createClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createClick();
      }
    });
  }

  @Override
  public void unbind() {
    AddressActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addressLayout = null;
    target.progressBar = null;
    target.gateZip = null;
    target.gateAddress = null;

    createClickView.setOnClickListener(null);
    createClickView = null;

    super.unbind();
  }
}
