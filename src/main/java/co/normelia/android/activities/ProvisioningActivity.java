package co.normelia.android.activities;

import com.garvonia.wificonnect.WifiConnectionManager;

/**
 * Base for provisioning screens; subclasses share the Wi-Fi connection manager.
 */
public abstract class ProvisioningActivity extends BaseActivity
{
	protected WifiConnectionManager manager;
	/**
	 * Retry budget of the current step, set and spent by the subclass.
	 */
	protected int attempts;
}
