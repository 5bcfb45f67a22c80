/*
 * Connects the splash screen's getStartedButton to launchSignup after the parent binder has bound
 * the inherited views. Its unbind only calls the parent, because this binder stores no view fields
 * of its own.
 */
package co.normelia.android.activities;

import android.view.View;

import butterknife.ButterKnife;

import co.normelia.android.R;

public class SplashActivity$$ViewBinder<T extends co.normelia.android.activities.SplashActivity> extends ConnectedActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.getStartedButton, "method 'launchSignup'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.launchSignup();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

  }
}
