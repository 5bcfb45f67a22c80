/*
 * Wires the AddressActivity layout to its fields. bind looks up four views by id and stores them,
 * and routes debounced confirm-button clicks to createClick; unbind clears those four fields.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.normelia.android.R;

public class AddressActivity$$ViewBinder<T extends AddressActivity> extends ConnectedActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent bindings from ConnectedActivity are applied first; findRequiredView throws if an id
    // is absent from the layout, naming the field in its message.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.addressLayout, "field 'addressLayout'");
    target.addressLayout = finder.castView(view, R.id.addressLayout, "field 'addressLayout'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.gateZip, "field 'gateZip'");
    target.gateZip = finder.castView(view, R.id.gateZip, "field 'gateZip'");
    view = finder.findRequiredView(source, R.id.gateAddress, "field 'gateAddress'");
    target.gateAddress = finder.castView(view, R.id.gateAddress, "field 'gateAddress'");
    view = finder.findRequiredView(source, R.id.confirmButton, "method 'createClick'");
    // The debouncing listener ignores further clicks until its re-enable action posted on the view
    // has run, so a quick double tap calls createClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.createClick();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.addressLayout = null;
    target.progressBar = null;
    target.gateZip = null;
    target.gateAddress = null;
  }
}
