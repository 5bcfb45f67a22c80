/*
 * Binds UserEmailActivity's email field and button to their views, casting each to its declared
 * widget type, and routes button taps to setEmail. Because the lookups are required, a layout
 * missing either id fails when binding instead of later. Unbind calls the parent first, then nulls
 * both fields.
 */
package co.normelia.android.activities;

import android.view.View;

import butterknife.ButterKnife;

import co.normelia.android.R;

public class UserEmailActivity$$ViewBinder<T extends co.normelia.android.activities.UserEmailActivity> extends ConnectedActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.emailEditText, "field 'emailEditText'");
    target.emailEditText = (android.widget.TextView) finder.castView(view, R.id.emailEditText, "field 'emailEditText'");
    view = (View) finder.findRequiredView(source, R.id.emailButton, "field 'emailButton' and method 'setEmail'");
    target.emailButton = (android.widget.Button) finder.castView(view, R.id.emailButton, "field 'emailButton'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.setEmail();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Clearing the fields stops the activity from holding view references after unbind.
    target.emailEditText = null;
    target.emailButton = null;
  }
}
