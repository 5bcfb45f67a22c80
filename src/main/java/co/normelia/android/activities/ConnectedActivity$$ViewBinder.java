/*
 * Connects the four banner views of ConnectedActivity to its fields and disconnects them again.
 * bind looks up each id in the given source and casts the view to the field's type. If an id is
 * missing, findRequiredView fails, and the quoted description names the field in that error.
 * unbind sets the same four fields back to null.
 */
package co.normelia.android.activities;

import android.view.View;

import butterknife.ButterKnife;

import co.normelia.android.R;

public class ConnectedActivity$$ViewBinder<T extends ConnectedActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for every lookup, so each find and cast pair must stay
   * together; castView works on the view found just before it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.actionableRelativeLayout, "field 'actionableRelativeLayout'");
    target.actionableRelativeLayout = finder.castView(view, R.id.actionableRelativeLayout, "field 'actionableRelativeLayout'");
    view = finder.findRequiredView(source, R.id.actionableImageView, "field 'actionableImageView'");
    target.actionableImageView = finder.castView(view, R.id.actionableImageView, "field 'actionableImageView'");
    view = finder.findRequiredView(source, R.id.actionableTextView, "field 'actionableTextView'");
    target.actionableTextView = finder.castView(view, R.id.actionableTextView, "field 'actionableTextView'");
    view = finder.findRequiredView(source, R.id.actionableChevronTextView, "field 'actionableChevronTextView'");
    target.actionableChevronTextView = finder.castView(view, R.id.actionableChevronTextView, "field 'actionableChevronTextView'");
  }

  @Override public void unbind(T target) {
    target.actionableRelativeLayout = null;
    target.actionableImageView = null;
    target.actionableTextView = null;
    target.actionableChevronTextView = null;
  }
}
