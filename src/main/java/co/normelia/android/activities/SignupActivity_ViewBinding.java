/*
 * Binds SignupActivity's five annotated fields and routes signupButton clicks to setPhoneNumber,
 * after BaseActivity_ViewBinding binds its own views. unbind nulls those fields and detaches the
 * listener before delegating up, reversing the constructor's work.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

import com.hbb20.CountryCodePicker;

public class SignupActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SignupActivity target;

  private View signupButtonView;

  @UiThread
  public SignupActivity_ViewBinding(SignupActivity target) {
    // The decor view is the lookup root, so the content view has to be in place before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignupActivity_ViewBinding(final SignupActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is not of the given class, and names the
    // field in the message.
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", EditText.class);
    target.signupLayout = Utils.findRequiredViewAsType(source, R.id.signupLayout, "field 'signupLayout'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", RelativeLayout.class);
    target.ccp = Utils.findRequiredViewAsType(source, R.id.ccp, "field 'ccp'", CountryCodePicker.class);
    target.confirmDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.confirmDescriptionTextView, "field 'confirmDescriptionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.signupButton, "method 'setPhoneNumber'");
    signupButtonView = view;
    // Debounced, so rapid repeated taps run setPhoneNumber once until the main thread re-enables
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setPhoneNumber();
      }
    });
  }

  @Override
  public void unbind() {
    SignupActivity target = this.target;
    // A second unbind throws here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumber = null;
    target.signupLayout = null;
    target.progressBar = null;
    target.ccp = null;
    target.confirmDescriptionTextView = null;

    // Removing the listener drops the anonymous class's hold on target.
    signupButtonView.setOnClickListener(null);
    signupButtonView = null;

    super.unbind();
  }
}
