/*
 * Links AutoLockActivity's view fields to the views with matching ids in the given root. It does
 * so after the base binding has filled the inherited fields, and clears both sets again on unbind.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import co.normelia.android.R;

public class AutoLockActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AutoLockActivity target;

  public AutoLockActivity_ViewBinding(AutoLockActivity target) {
    // With no root given, the window's decor view is the tree searched for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public AutoLockActivity_ViewBinding(AutoLockActivity target, View source) {
    super(target, source);

    this.target = target;

    // These are required lookups, unlike the optional ones in the base binding, so a missing view
    // or wrong type fails here.
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.headerTextView, "field 'headerTextView'", TextView.class);
    target.autoLockImageView = Utils.findRequiredViewAsType(source, R.id.autoLockImageView, "field 'autoLockImageView'", ImageView.class);
    target.lockStatusTextView = Utils.findRequiredViewAsType(source, R.id.lockStatusTextView, "field 'lockStatusTextView'", TextView.class);
    target.lockStatusDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.lockStatusDescriptionTextView, "field 'lockStatusDescriptionTextView'", TextView.class);
    target.lockStatusDirectionTextView = Utils.findRequiredViewAsType(source, R.id.lockStatusDirectionTextView, "field 'lockStatusDirectionTextView'", TextView.class);
    target.autoLockRecyclerView = Utils.findRequiredViewAsType(source, R.id.autoLockRecyclerView, "field 'autoLockRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AutoLockActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTextView = null;
    target.autoLockImageView = null;
    target.lockStatusTextView = null;
    target.lockStatusDescriptionTextView = null;
    target.lockStatusDirectionTextView = null;
    target.autoLockRecyclerView = null;

    super.unbind();
  }
}
