/*
 * Binds the views of an access screen's layout to fields on the activity and routes their clicks
 * to activity methods, on top of the bindings the base class makes. The constructor looks up each
 * view by id in the source view, stores it on the target, and keeps its own reference to every
 * clickable view so the listener can be removed later. unbind must be called at most once; it
 * clears the activity's view fields, removes every click listener, and then lets the base class
 * clear its own bindings.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.normelia.android.R;
import co.normelia.android.widgets.FontIconTextView;

public class AccessActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Activity whose fields are filled in; set to null by unbind, which is how a second unbind call
   * is detected.
   */
  private AccessActivity target;

  /**
   * Clickable views kept only so unbind can detach their listeners, since some of them, such as
   * the pin row, have no matching field on the activity.
   */
  private View grantAccessView;
  private View scheduleView;
  private View removeView;
  private View saveView;
  private View saveTenantView;
  private View pinView;

  public AccessActivity_ViewBinding(AccessActivity target) {
    // Uses the window's decor view as the root, so every id below is searched across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  public AccessActivity_ViewBinding(final AccessActivity target, View source) {
    // Base bindings are set up first, so the base class's views are bound before this class binds
    // its own.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field when the id is missing from
    // the layout or the view has the wrong type, so the layout and these fields must be changed
    // together.
    target.accessHeaderTextView = Utils.findRequiredViewAsType(source, R.id.accessHeaderTextView, "field 'accessHeaderTextView'", TextView.class);
    target.contentRelativeLayout = Utils.findRequiredViewAsType(source, R.id.contentRelativeLayout, "field 'contentRelativeLayout'", RelativeLayout.class);
    target.loadingRelativeLayout = Utils.findRequiredViewAsType(source, R.id.loadingRelativeLayout, "field 'loadingRelativeLayout'", RelativeLayout.class);
    target.nameRelativeLayout = Utils.findRequiredViewAsType(source, R.id.nameRelativeLayout, "field 'nameRelativeLayout'", RelativeLayout.class);
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'nameEditText'", EditText.class);
    // Clickable views are looked up as plain views first, then cast, so the same reference can
    // both fill the field and receive the listener.
    view = Utils.findRequiredView(source, R.id.grantAccessRelativeLayout, "field 'grantAccessRelativeLayout' and method 'onAccessClick'");
    target.grantAccessRelativeLayout = Utils.castView(view, R.id.grantAccessRelativeLayout, "field 'grantAccessRelativeLayout'", RelativeLayout.class);
    grantAccessView = view;
    // The debouncing listener drops a click that comes while another click is still being handled,
    // so a double tap opens the access flow only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccessClick();
      }
    });
    target.grantAccessTextView = Utils.findRequiredViewAsType(source, R.id.grantAccessTextView, "field 'grantAccessTextView'", TextView.class);
    target.grantAccessChevronFontIconTextView = Utils.findRequiredViewAsType(source, R.id.grantAccessChevronFontIconTextView, "field 'grantAccessChevronFontIconTextView'", FontIconTextView.class);
    target.pinValueTextView = Utils.findRequiredViewAsType(source, R.id.pinValueTextView, "field 'pinValueTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.scheduleRelativeLayout, "field 'scheduleRelativeLayout' and method 'scheduleClick'");
    target.scheduleRelativeLayout = Utils.castView(view, R.id.scheduleRelativeLayout, "field 'scheduleRelativeLayout'", RelativeLayout.class);
    scheduleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scheduleClick();
      }
    });
    target.scheduleValueTextView = Utils.findRequiredViewAsType(source, R.id.scheduleValueTextView, "field 'scheduleValueTextView'", TextView.class);
    target.tenantTypeRelativeLayout = Utils.findRequiredViewAsType(source, R.id.tenantTypeRelativeLayout, "field 'tenantTypeRelativeLayout'", RelativeLayout.class);
    target.tenantTypeButton = Utils.findRequiredViewAsType(source, R.id.tenantTypeButton, "field 'tenantTypeButton'", Button.class);
    target.tenantTypeFullDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.tenantTypeFullDescriptionTextView, "field 'tenantTypeFullDescriptionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.removeTextView, "field 'removeTextView' and method 'handleClickRemoveAccess'");
    target.removeTextView = Utils.castView(view, R.id.removeTextView, "field 'removeTextView'", TextView.class);
    removeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClickRemoveAccess();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'saveClick'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
    // This button fills a field and shares the saveClick handler with saveButton, so both buttons
    // run the same save path.
    view = Utils.findRequiredView(source, R.id.saveTenantButton, "field 'saveTenantButton' and method 'saveClick'");
    target.saveTenantButton = view;
    saveTenantView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
    // The pin row is bound only for its click, so the activity has no field for it and only
    // pinView holds it.
    view = Utils.findRequiredView(source, R.id.pinRelativeLayout, "method 'onPinClick'");
    pinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPinClick();
      }
    });
  }

  @Override
  public void unbind() {
    AccessActivity target = this.target;
    // A second unbind call throws here, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding views after the bindings are gone.
    target.accessHeaderTextView = null;
    target.contentRelativeLayout = null;
    target.loadingRelativeLayout = null;
    target.nameRelativeLayout = null;
    target.nameEditText = null;
    target.grantAccessRelativeLayout = null;
    target.grantAccessTextView = null;
    target.grantAccessChevronFontIconTextView = null;
    target.pinValueTextView = null;
    target.scheduleRelativeLayout = null;
    target.scheduleValueTextView = null;
    target.tenantTypeRelativeLayout = null;
    target.tenantTypeButton = null;
    target.tenantTypeFullDescriptionTextView = null;
    target.removeTextView = null;
    target.saveButton = null;
    target.saveTenantButton = null;

    // Each listener is removed before its reference is dropped, because the anonymous listeners
    // keep a reference to the activity.
    grantAccessView.setOnClickListener(null);
    grantAccessView = null;
    scheduleView.setOnClickListener(null);
    scheduleView = null;
    removeView.setOnClickListener(null);
    removeView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    saveTenantView.setOnClickListener(null);
    saveTenantView = null;
    pinView.setOnClickListener(null);
    pinView = null;

    // The base class clears its bindings last, after every view this class bound has been
    // released.
    super.unbind();
  }
}
