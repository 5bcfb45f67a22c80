/*
 * Links four optional "actionable" views of BaseActivity to the views with matching ids. It clears
 * them again on unbind.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.normelia.android.R;
import co.normelia.android.widgets.FontIconTextView;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  public BaseActivity_ViewBinding(BaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // Optional lookups leave a field null when the layout has no view with that id, so layouts
    // without these views still bind.
    target.actionableRelativeLayout = Utils.findOptionalViewAsType(source, R.id.actionableRelativeLayout, "field 'actionableRelativeLayout'", RelativeLayout.class);
    target.actionableImageView = Utils.findOptionalViewAsType(source, R.id.actionableImageView, "field 'actionableImageView'", ImageView.class);
    target.actionableTextView = Utils.findOptionalViewAsType(source, R.id.actionableTextView, "field 'actionableTextView'", TextView.class);
    target.actionableChevronTextView = Utils.findOptionalViewAsType(source, R.id.actionableChevronTextView, "field 'actionableChevronTextView'", FontIconTextView.class);
  }

  @Override
  public void unbind() {
    BaseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionableRelativeLayout = null;
    target.actionableImageView = null;
    target.actionableTextView = null;
    target.actionableChevronTextView = null;
  }
}
