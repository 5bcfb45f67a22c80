/*
 * Binds the date and time pickers of a DateTimePickerDialogFragment and sends taps on the set
 * button to its handleClick. bind looks up each view by id and fails with a message naming the
 * field or method when the view is missing. unbind clears the two picker fields so the fragment
 * stops holding views after its layout is gone.
 */
package co.normelia.android.fragments;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.normelia.android.R;

public class DateTimePickerDialogFragment$$ViewBinder<T extends DateTimePickerDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.datePicker, "field 'datePicker'");
    target.datePicker = finder.castView(view, R.id.datePicker, "field 'datePicker'");
    view = finder.findRequiredView(source, R.id.timePicker, "field 'timePicker'");
    target.timePicker = finder.castView(view, R.id.timePicker, "field 'timePicker'");
    view = finder.findRequiredView(source, R.id.setButton, "method 'handleClick'");
    // DebouncingOnClickListener collapses rapid repeat taps, so a double tap does not call
    // handleClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.datePicker = null;
    target.timePicker = null;
  }
}
