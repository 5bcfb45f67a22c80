/*
 * Connects CreateAccountActivity's views to its fields and click handlers. bind finds four
 * required views by id and casts each one into its field. It also attaches debounced click
 * listeners to the image area and the confirm button, which call onImageClick and onConfirmClick
 * on the activity.
 */
package co.normelia.android.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.normelia.android.R;

/**
 * Binds this screen's own views.
 */
public class CreateAccountActivity$$ViewBinder<T extends CreateAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageLinearLayout, "field 'imageLinearLayout' and method 'onImageClick'");
    target.imageLinearLayout = finder.castView(view, R.id.imageLinearLayout, "field 'imageLinearLayout'");
    // The listener is set on the view just found, before the variable is reused, so it must stay
    // directly after its own lookup. The debouncing listener ignores a second tap that arrives in
    // quick succession, so one tap cannot start two picks or two saves.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onImageClick();
          }
        });
    view = finder.findRequiredView(source, R.id.createAccountImage, "field 'createAccountImage'");
    target.createAccountImage = finder.castView(view, R.id.createAccountImage, "field 'createAccountImage'");
    view = finder.findRequiredView(source, R.id.confirmButton, "field 'confirmButton' and method 'onConfirmClick'");
    target.confirmButton = finder.castView(view, R.id.confirmButton, "field 'confirmButton'");
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onConfirmClick();
          }
        });
    view = finder.findRequiredView(source, R.id.nameEditText, "field 'nameEditText'");
    target.nameEditText = finder.castView(view, R.id.nameEditText, "field 'nameEditText'");
  }

  /**
   * Clears every bound field, so no binding outlives the screen.
   */
  @Override public void unbind(T target) {
    target.imageLinearLayout = null;
    target.createAccountImage = null;
    target.confirmButton = null;
    target.nameEditText = null;
  }
}
