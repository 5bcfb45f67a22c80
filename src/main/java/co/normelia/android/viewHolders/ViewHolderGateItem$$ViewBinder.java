/*
 * Connects ViewHolderGateItem's four view fields to the inflated row. bind looks up each view by
 * id in the source and casts it to the field's type. unbind clears all four fields so the holder
 * stops referencing the views.
 */
package co.normelia.android.viewHolders;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import co.normelia.android.R;

public class ViewHolderGateItem$$ViewBinder<T extends ViewHolderGateItem> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the row, naming the quoted field in its
    // message, so a layout missing any of these ids fails at bind time.
    view = finder.findRequiredView(source, R.id.gateTextView, "field 'gateTextView'");
    target.gateTextView = finder.castView(view, R.id.gateTextView, "field 'gateTextView'");
    view = finder.findRequiredView(source, R.id.gateRelativeLayout, "field 'gateRelativeLayout'");
    target.gateRelativeLayout = finder.castView(view, R.id.gateRelativeLayout, "field 'gateRelativeLayout'");
    view = finder.findRequiredView(source, R.id.settingsButton, "field 'settingsButton'");
    target.settingsButton = finder.castView(view, R.id.settingsButton, "field 'settingsButton'");
    view = finder.findRequiredView(source, R.id.lowBatteryTextView, "field 'lowBatteryTextView'");
    target.lowBatteryTextView = finder.castView(view, R.id.lowBatteryTextView, "field 'lowBatteryTextView'");
  }

  @Override public void unbind(T target) {
    target.gateTextView = null;
    target.gateRelativeLayout = null;
    target.settingsButton = null;
    target.lowBatteryTextView = null;
  }
}
