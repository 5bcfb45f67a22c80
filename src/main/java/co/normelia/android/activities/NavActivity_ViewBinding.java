/*
 * Wires NavActivity's views and tab clicks. After the base class binds its own views, the
 * constructor looks up each annotated view in the source hierarchy and stores it on the activity.
 * It then attaches debounced click listeners that call the tab handlers. unbind reverses this,
 * clearing this class's fields and listeners before the base class unbinds.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;

public class NavActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NavActivity target;

  private View view2131361890;

  private View view2131361825;

  private View view2131362497;

  public NavActivity_ViewBinding(NavActivity target) {
    // When only the activity is given, the window's decor view is the root searched for every view
    // id.
    this(target, target.getWindow().getDecorView());
  }

  public NavActivity_ViewBinding(final NavActivity target, View source) {
    // The base binding runs first, so its views are set on the target before these are assigned.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. A layout
    // lacking any of these views therefore fails at bind time instead of on first use.
    target.navBarLinearLayout = Utils.findRequiredViewAsType(source, R.id.navBarLinearLayout, "field 'navBarLinearLayout'", LinearLayout.class);
    target.activityNavImageView = Utils.findRequiredViewAsType(source, R.id.activityNavImageView, "field 'activityNavImageView'", ImageView.class);
    target.accessNavImageView = Utils.findRequiredViewAsType(source, R.id.accessNavImageView, "field 'accessNavImageView'", ImageView.class);
    target.settingsNavImageView = Utils.findRequiredViewAsType(source, R.id.settingsNavImageView, "field 'settingsNavImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.activityNavLinearLayout, "method 'openStories'");
    // The clicked view is kept so that unbind can detach its listener.
    view2131361890 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openStories();
      }
    });
    view = Utils.findRequiredView(source, R.id.accessNavLinearLayout, "method 'openAccess'");
    view2131361825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAccess();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsNavLinearLayout, "method 'openSettings'");
    view2131362497 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettings();
      }
    });
  }

  @Override
  public void unbind() {
    NavActivity target = this.target;
    // A second unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navBarLinearLayout = null;
    target.activityNavImageView = null;
    target.accessNavImageView = null;
    target.settingsNavImageView = null;

    view2131361890.setOnClickListener(null);
    view2131361890 = null;
    view2131361825.setOnClickListener(null);
    view2131361825 = null;
    view2131362497.setOnClickListener(null);
    view2131362497 = null;

    super.unbind();
  }
}
