/*
 * Fills ViewHolderMenuItem.nameTextView from the platform text1 view on bind and nulls it on
 * unbind; a row without text1 fails in findRequiredView.
 */
package co.normelia.android.viewHolders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class ViewHolderMenuItem$$ViewBinder<T extends ViewHolderMenuItem> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, android.R.id.text1, "field 'nameTextView'");
  }

  @Override public void unbind(T target) {
    target.nameTextView = null;
  }
}
