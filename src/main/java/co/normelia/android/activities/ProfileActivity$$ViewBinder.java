/*
 * Binds the profile screen's seven views to ProfileActivity fields after the parent binder has
 * run, and wires three of them to click handlers; unbind clears the same seven fields. Each view
 * is looked up, cast to the field's type and stored. A missing view stops binding with an error
 * naming the field.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import co.normelia.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The generic bound lets this binder serve ProfileActivity and any subclass of it.
 */
public class ProfileActivity$$ViewBinder<T extends ProfileActivity> extends ConnectedActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so the fields it declares are set before this screen's own.
    super.bind(finder, target, source);

    View view;
    // The description string appears only in the error raised when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.profileImageLinearLayout, "field 'profileImageLinearLayout' and method 'imageClick'");
    target.profileImageLinearLayout = finder.castView(view, R.id.profileImageLinearLayout, "field 'profileImageLinearLayout'");
    // Butter Knife's debouncing listener drops a click that arrives while an earlier one is still
    // being handled, so a double tap starts one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profileCircleImageView, "field 'profileCircleImageView'");
    target.profileCircleImageView = finder.castView(view, R.id.profileCircleImageView, "field 'profileCircleImageView'");
    view = finder.findRequiredView(source, R.id.showNumberTextView, "field 'showNumberTextView'");
    target.showNumberTextView = finder.castView(view, R.id.showNumberTextView, "field 'showNumberTextView'");
    view = finder.findRequiredView(source, R.id.emailEditRelativeLayout, "field 'emailEditRelativeLayout' and method 'emailClick'");
    target.emailEditRelativeLayout = finder.castView(view, R.id.emailEditRelativeLayout, "field 'emailEditRelativeLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailClick();
      }
    });
    view = finder.findRequiredView(source, R.id.showEmailTextView, "field 'showEmailTextView'");
    target.showEmailTextView = finder.castView(view, R.id.showEmailTextView, "field 'showEmailTextView'");
    view = finder.findRequiredView(source, R.id.nameEditRelativeLayout, "field 'nameEditRelativeLayout' and method 'nameClick'");
    target.nameEditRelativeLayout = finder.castView(view, R.id.nameEditRelativeLayout, "field 'nameEditRelativeLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nameClick();
      }
    });
    view = finder.findRequiredView(source, R.id.showNameTextView, "field 'showNameTextView'");
    target.showNameTextView = finder.castView(view, R.id.showNameTextView, "field 'showNameTextView'");
  }

  /**
   * Clears this screen's fields after the parent's, releasing the view references. The click
   * listeners stay on the views.
   */
  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.profileImageLinearLayout = null;
    target.profileCircleImageView = null;
    target.showNumberTextView = null;
    target.emailEditRelativeLayout = null;
    target.showEmailTextView = null;
    target.nameEditRelativeLayout = null;
    target.showNameTextView = null;
  }
}
