/*
 * Binds ViewHolderSection's name text and container layout by id, failing in findRequiredView if
 * either id is missing. unbind nulls both fields so the holder drops its view references.
 */
package co.normelia.android.viewHolders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import co.normelia.android.R;

public class ViewHolderSection$$ViewBinder<T extends ViewHolderSection> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nameTextView, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.nameTextView, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.sectionRelativeLayout, "field 'sectionRelativeLayout'");
    // The view with this id must be a RelativeLayout, or the cast fails at bind time.
    target.sectionRelativeLayout = finder.castView(view, R.id.sectionRelativeLayout, "field 'sectionRelativeLayout'");
  }

  @Override public void unbind(T target) {
    target.nameTextView = null;
    target.sectionRelativeLayout = null;
  }
}
