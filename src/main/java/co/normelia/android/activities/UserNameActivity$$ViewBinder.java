/*
 * Binds UserNameActivity's nameEditText to its EditText and sends taps on nameButton to setName,
 * after the parent binder binds the inherited views. The button is not kept in a field, so unbind
 * only clears nameEditText after the parent unbinds.
 */
package co.normelia.android.activities;

import android.view.View;

import butterknife.ButterKnife;

import co.normelia.android.R;

public class UserNameActivity$$ViewBinder<T extends co.normelia.android.activities.UserNameActivity> extends ConnectedActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.nameEditText, "field 'nameEditText'");
    target.nameEditText = (android.widget.EditText) finder.castView(view, R.id.nameEditText, "field 'nameEditText'");
    view = (View) finder.findRequiredView(source, R.id.nameButton, "method 'setName'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.setName();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.nameEditText = null;
  }
}
