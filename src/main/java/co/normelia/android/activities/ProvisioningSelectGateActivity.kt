package co.normelia.android.activities

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.normelia.android.R
import co.normelia.android.activities.v2.ProvisioningGateActivity
import co.normelia.android.activities.v2.ScanQrCodeActivity
import co.normelia.android.adapters.WifiListAdapter
import co.normelia.android.common.WifiScanHelper
import co.normelia.android.common.listener.OnItemClickListener
import co.normelia.android.constants.Keys
import co.normelia.android.decorations.DividerItemDecoration
import co.normelia.android.dialogs.ErrorDialog
import co.normelia.android.fragments.LocationPermissionsFragment
import co.normelia.android.fragments.RequestPermissionsListener
import co.normelia.android.utils.launchSettings
import co.normelia.android.utils.setGone
import co.normelia.android.utils.setVisible
import co.normelia.android.utils.showErrorPopup
import co.normelia.android.widgets.NormeliaToolbar
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest

/**
 * First pairing screen. Once the gate's address, the provisioning XML and the gate are in place
 * (see ProvisioningGateActivity), it offers the QR code scan once; after that it lists the gate
 * Wi-Fi networks ("Gate-...") the phone sees, and picking one goes on to the Wi-Fi selection of
 * that gate. Scans are limited to the platform's budget (WifiScanHelper).
 */
class ProvisioningSelectGateActivity : ProvisioningGateActivity(), RequestPermissionsListener {

    private val wifiManager by lazy { applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager }
    private val wifiScanHelper by lazy { WifiScanHelper() }
    private val handler = Handler(Looper.getMainLooper())
    private val scanRunnable = Runnable { requestScan() }
    private lateinit var wifiListAdapter: WifiListAdapter

    /** Set once the QR code scan was offered, so coming back from it shows the list. */
    private var qrCodeScanOffered = false
    /** Set when the location permission was refused, so returning here does not ask again. */
    private var permissionDenied = false
    private var isScanning = false

    private val scanResultsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showGateNetworks()
            handler.postDelayed(scanRunnable, RESCAN_DELAY)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_provisioning_select_gate)
        qrCodeScanOffered = savedInstanceState?.getBoolean(STATE_QR_CODE_SCAN_OFFERED) ?: false
        findViewById<NormeliaToolbar>(R.id.normeliaToolbar).onBackIconClickListener = View.OnClickListener { onBackPressed() }

        wifiListAdapter = WifiListAdapter(this, wifiList = ArrayList(), onScanResultClickListener = object : OnItemClickListener<ScanResult> {
            override fun onItemClick(item: ScanResult) {
                stopScan()
                ProvisioningSelectWifiActivity.start(this@ProvisioningSelectGateActivity, item.SSID)
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.gatesWifiRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, R.drawable.line_divider_very_light))
        recyclerView.adapter = wifiListAdapter
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_QR_CODE_SCAN_OFFERED, qrCodeScanOffered)
    }

    override fun onPause() {
        stopScan()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override val context: Context
        get() = this

    override fun onSuccess() {
        permissionDenied = false
        searchGateWifi()
    }

    override fun searchGateWifi() {
        if (!qrCodeScanOffered) {
            // The QR code scan comes first; it finishes back here for a first-generation gate or
            // when cancelled. It gets the address, so it need not ask for it again.
            qrCodeScanOffered = true
            startActivity(Intent(this, ScanQrCodeActivity::class.java).putExtra("address", gateAddress))
            return
        }
        if (permissionDenied && !hasLocationPermissions()) return
        if (!isGpsEnabled()) {
            // Without location services the system reports no Wi-Fi networks.
            showErrorPopup(R.string.error_location_services_disabled, "", object : ErrorDialog.OnDismissListener {
                override fun onDismiss() {
                    launchSettings(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                }
            })
            return
        }
        scanNetworksWithPermissionCheck()
    }

    override fun showProgress() {
        findViewById<FrameLayout>(R.id.progressBar).setVisible()
    }

    override fun hideProgress() {
        findViewById<FrameLayout>(R.id.progressBar).setGone()
    }

    override fun onGpsEnabledAction() {
        searchGateWifi()
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun scanNetworks() {
        permissionDenied = false
        LocationPermissionsFragment.remove(this)
        if (!isScanning) {
            isScanning = true
            registerReceiver(scanResultsReceiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        }
        // The last results are shown at once; a new scan updates them.
        showGateNetworks()
        requestScan()
    }

    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun showRationaleForWifiState(request: PermissionRequest) {
        AlertDialog.Builder(this)
            .setMessage(R.string.pairing_location_permission_message)
            .setPositiveButton(R.string.pairing_grant_permission) { _, _ -> request.proceed() }
            .setNegativeButton(R.string.cancel) { _, _ -> request.cancel() }
            .setCancelable(false)
            .show()
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun showDeniedForWifiState() {
        permissionDenied = true
        LocationPermissionsFragment.show(this, R.id.selectGateLocationPermissionsContainer)
    }

    /**
     * The system no longer asks; the permissions screen's button then leads to the app settings.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun showNeverAskForWifiState() {
        permissionDenied = true
        LocationPermissionsFragment.show(this, R.id.selectGateLocationPermissionsContainer)
    }

    /**
     * Starts a scan while the budget allows, otherwise waits until it does.
     */
    @Suppress("DEPRECATION")
    private fun requestScan() {
        handler.removeCallbacks(scanRunnable)
        if (!isScanning) return
        wifiScanHelper.removeOldAttempts()
        if (wifiScanHelper.getAvailableScanAttemptsCount() > 0) {
            wifiScanHelper.saveAttemptTime()
            if (!wifiManager.startScan()) handler.postDelayed(scanRunnable, RESCAN_DELAY)
        } else {
            handler.postDelayed(scanRunnable, wifiScanHelper.getTimeToAdditionalScan())
        }
    }

    private fun stopScan() {
        handler.removeCallbacks(scanRunnable)
        if (isScanning) {
            isScanning = false
            unregisterReceiver(scanResultsReceiver)
        }
    }

    /** The gates' own networks among the scan results, each once, by name. */
    private fun showGateNetworks() {
        val gates = wifiManager.scanResults.orEmpty()
            .filter { it.SSID != null && it.SSID.startsWith(Keys.GATE_NETWORK_PREFIX) }
            .distinctBy { it.SSID }
            .sortedBy { it.SSID }
        wifiListAdapter.updateScanResults(gates)
    }

    companion object {
        private const val RESCAN_DELAY = 10_000L
        private const val STATE_QR_CODE_SCAN_OFFERED = "qr_code_scan_offered"
    }
}
