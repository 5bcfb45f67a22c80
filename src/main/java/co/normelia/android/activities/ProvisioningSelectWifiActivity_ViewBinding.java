/*
 * Wires the activity's five view fields to their views by id after the base class does its own
 * binding, and clears them again on unbind so the activity no longer holds its views.
 */
package co.normelia.android.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import co.normelia.android.R;

public class ProvisioningSelectWifiActivity_ViewBinding extends BaseActivity_ViewBinding {
  private ProvisioningSelectWifiActivity target;

  public ProvisioningSelectWifiActivity_ViewBinding(ProvisioningSelectWifiActivity target) {
    // Uses the window's decor view as the root to search for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public ProvisioningSelectWifiActivity_ViewBinding(ProvisioningSelectWifiActivity target,
      View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
    // names the field in that error.
    target.waitingLinearLayout = Utils.findRequiredViewAsType(source, R.id.waitingLinearLayout, "field 'waitingLinearLayout'", LinearLayout.class);
    target.selectWifiRelativeLayout = Utils.findRequiredViewAsType(source, R.id.selectWifiRelativeLayout, "field 'selectWifiRelativeLayout'", RelativeLayout.class);
    target.loadingIcon = Utils.findRequiredViewAsType(source, R.id.select_wifi_loading_icon, "field 'loadingIcon'", ProgressBar.class);
    target.wifiRecyclerView = Utils.findRequiredViewAsType(source, R.id.wifi_recycler_view, "field 'wifiRecyclerView'", RecyclerView.class);
    target.descriptionContainer = Utils.findRequiredView(source, R.id.description_container, "field 'descriptionContainer'");
  }

  @Override
  public void unbind() {
    ProvisioningSelectWifiActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.waitingLinearLayout = null;
    target.selectWifiRelativeLayout = null;
    target.loadingIcon = null;
    target.wifiRecyclerView = null;
    target.descriptionContainer = null;

    super.unbind();
  }
}
