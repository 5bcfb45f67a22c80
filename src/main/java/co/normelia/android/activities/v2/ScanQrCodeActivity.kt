/*
 * Shows a camera preview that reads QR codes from gate locks and sends the user on to Wi-Fi
 * provisioning. Scanning starts only after location permission and then camera permission are
 * granted. Each new decoded text is then classed as a gen1 lock, a gen2 lock or neither. A gen2
 * code gives an SSID that is passed to the Wi-Fi selection screen, first turning Wi-Fi on if
 * needed. lastScannedText is shared by the scan callback and the later steps: it blocks repeat
 * handling of the same code until a path clears it.
 */
package co.normelia.android.activities.v2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import co.normelia.android.R
import co.normelia.android.activities.ProvisioningSelectWifiActivity
import co.normelia.android.dialogs.ErrorDialog
import co.normelia.android.fragments.LocationPermissionsFragment
import co.normelia.android.fragments.RequestPermissionsListener
import co.normelia.android.utils.setVisible
import co.normelia.android.utils.setGone
import co.normelia.android.utils.showShortToast
import co.normelia.android.utils.showErrorPopup
import co.normelia.android.utils.startAppSettings
import co.normelia.android.utils.ServiceManager
import co.normelia.android.widgets.NormeliaToolbar

import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.garvonia.wificonnect.WifiConnectionManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory

import java.util.Locale

class ScanQrCodeActivity : ProvisioningGateActivity(), RequestPermissionsListener {
    private var lastScannedText: String? = null
    private var onInternetConnectedAction: Runnable? = null
    private var isSelectWiFiActivityStarted = false
    private lateinit var decoratedBarcodeView: BarcodeView
    private lateinit var frameContainer: View
    private lateinit var requestPermissionsContainer: View
    private val wifiManager by lazy { applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager }
    private val wifiConnectionManager by lazy { WifiConnectionManager(this) }
    /**
     * Continuous decoding reports the same code on many frames, so a text equal to lastScannedText
     * is dropped. A code that matched no lock is never cleared, so showing it again gives no new
     * toast until a different code is read.
     */
    private val barcodeCallback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult?) {
            if (result == null || result.text == null) {
                return
            }
            if (result.text == lastScannedText) {
                return
            }
            lastScannedText = result.text
            Log.d(TAG, "barcodeResult: $result")
            handleQrCodeInfo(result.text)
        }

        override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {

        }
    }

    /**
     * setupBarcodeReader sets the decoder and callback here, but the preview only runs once
     * searchGateWifi calls resume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qr_code)
        initUI()
        setupUI()
        setupBarcodeReader()
    }

    override fun onStart() {
        super.onStart()
        isSelectWiFiActivityStarted = false

    }

    override fun onPause() {
        super.onPause()
        // Scanning is paused here and resumed only through searchGateWifi, not in onResume.
        decoratedBarcodeView.pause()
    }

    /**
     * Reading the lazy wifiConnectionManager here creates it if nothing used it earlier.
     */
    override fun onDestroy() {
        super.onDestroy()
        ServiceManager.stopNetworkManager(wifiConnectionManager)
    }

    override fun onSuccess() {
        searchGateWifi()
    }

    /**
     * Only the first grant result is checked, since just the camera permission is asked for under
     * this request code. A denial shows the container whose button asks again or opens the app
     * settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RQ_CAMERA_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult: permissions granted")
                searchGateWifi()
            } else {
                requestPermissionsContainer.setVisible()
            }
        }
    }

    override fun showProgress() {
        val progressBar = findViewById<FrameLayout>(R.id.progressBar)
        progressBar.setVisible()
    }

    override fun hideProgress() {
        val progressBar = findViewById<FrameLayout>(R.id.progressBar)
        progressBar.setGone()
    }

    /**
     * Location permission is checked before camera permission. Without location, the fragment is
     * shown and scanning stays paused. This runs again through onSuccess, onGpsEnabledAction or a
     * granted camera request.
     */
    override fun searchGateWifi() {
        if (hasLocationPermissions()) {
            LocationPermissionsFragment.remove(this)
            if (isCameraPermissionsGranted()) {
                decoratedBarcodeView.resume()
                requestPermissionsContainer.setGone()
            } else {
                requestPermissionsContainer.setVisible()
            }
        } else {
            LocationPermissionsFragment.show(this, R.id.activityScanQrCodeLocationPermissionsContainer)
        }
    }

    override val context: ScanQrCodeActivity get() = this

    override fun onGpsEnabledAction() {
        searchGateWifi()
    }

    override fun internetConnected() {
        onInternetConnectedAction?.run()
    }

    private fun setupBarcodeReader() {
        val formats = arrayListOf(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39)
        val factory = DefaultDecoderFactory(formats)
        decoratedBarcodeView.decoderFactory = factory
        decoratedBarcodeView.decodeContinuous(barcodeCallback)
    }

    private fun isCameraPermissionsGranted(): Boolean {
        // Before Android 6.0, permissions are granted at install time, so no runtime check is
        // done.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            true
        } else {
            checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), RQ_CAMERA_PERMISSION)
        }
    }

    private fun handleQrCodeInfo(info: String) {
        // The gen1 test comes first, so a text with both prefixes whose parsed SSID or MAC matches
        // GEN_1_LOCK_INFO never reaches the gen2 branch.
        when {
            isGen1Lock(info) -> {
                Log.d(TAG, "handleQrCodeInfo: received gen1 lock info")
                startSelectGateActivity()
                lastScannedText = null
            }

            textContainsGen2GateInfo(info) -> handleGen2LockQrCodeResult(info)

            else -> {
                Log.e(TAG, "handleQrCodeInfo: qr code is not from gate lock")
                showShortToast(R.string.error_not_lock_qr_code)
            }
        }
    }

    /**
     * Both fields are parsed from the same text. Each parser returns an empty string when a prefix
     * is missing.
     */
    private fun isGen1Lock(info: String): Boolean {
        return parseDeviceSSID(info).lowercase(Locale.ROOT) == GEN_1_LOCK_INFO ||
                parseDeviceMAC(info).lowercase(Locale.ROOT) == GEN_1_LOCK_INFO
    }

    /**
     * Only closes this activity. The toolbar back icon and the Cancel text both end up here or in
     * onBackPressed.
     */
    private fun startSelectGateActivity() {
        finish()
    }

    private fun handleGen2LockQrCodeResult(info: String) {
        val ssid = parseDeviceSSID(info)
        val mac = parseDeviceMAC(info)
        Log.d(TAG, "gen2 lock info: ssid = $ssid, mac = $mac")
        connectToGateLock(ssid)
    }

    private fun parseDeviceSSID(info: String): String {
        val macPrefixIndex = info.indexOf(PREFIX_GATE_MAC)
        val ssidPrefixIndex = info.indexOf(PREFIX_GATE_SSID)
        return if (macPrefixIndex != -1 && ssidPrefixIndex != -1 && ssidPrefixIndex < macPrefixIndex) {
            // The SSID sits between "SSID:" and ";MAC:", so "SSID:" must come first. For
            // "SSID:Gate1;MAC:AA:BB;" this gives "Gate1", and parseDeviceMAC gives "AA:BB". If
            // ";MAC:" comes before "SSID:", an empty string is returned.
            info.substring(ssidPrefixIndex + PREFIX_GATE_SSID.length, macPrefixIndex)
        } else {
            ""
        }
    }

    private fun parseDeviceMAC(info: String): String {
        val macPrefixIndex = info.indexOf(PREFIX_GATE_MAC)
        val ssidPrefixIndex = info.indexOf(PREFIX_GATE_SSID)
        return if (macPrefixIndex != -1 && ssidPrefixIndex != -1) {
            // the MAC runs to the end of the text, minus its last character
            info.substring(macPrefixIndex + PREFIX_GATE_MAC.length).dropLast(1)
        } else {
            ""
        }
    }

    /**
     * Both prefixes must appear, in any order. The SSID parser still needs "SSID:" before ";MAC:".
     */
    private fun textContainsGen2GateInfo(string: String): Boolean {
        return string.contains(PREFIX_GATE_MAC) && string.contains(PREFIX_GATE_SSID)
    }

    private fun connectToGateLock(gateSSID: String) {
        // When Wi-Fi is on, lastScannedText is cleared so the same code works again after
        // returning. Quotes are removed from the SSID: "SSID:\"Gate1\";MAC:AA:BB;" parses to
        // "\"Gate1\"" and is sent as Gate1.
        if (wifiManager.isWifiEnabled) {
            lastScannedText = null
            ProvisioningSelectWifiActivity.start(this, gateSSID.replace("\"", ""))
        } else {
            // From Android 10 on, setWifiEnabled returns false for ordinary apps, so on those
            // versions the error popup is shown. When it returns true, the retry waits for
            // internetConnected.
            if (wifiManager.setWifiEnabled(true)) {
                // The action clears itself before retrying, so it runs once per enable request.
                // The retry checks isWifiEnabled again. lastScannedText stays set while waiting,
                // so rescans of the same code are ignored.
                onInternetConnectedAction = Runnable {
                    Log.d(TAG, "onInternetConnectedAction fired")
                    onInternetConnectedAction = null
                    connectToGateLock(gateSSID)
                }
            } else {
                Log.e(TAG, "connectToGen2GateLock: wifi is not enabled")
                showErrorWithClearLastScannedTextAction(R.string.error_enable_wifi)
            }
        }
    }

    /**
     * Clearing lastScannedText only when the dialog is dismissed lets the same code be scanned
     * again afterwards, but not while the error is still on screen.
     */
    private fun showErrorWithClearLastScannedTextAction(msgId: Int, errorDetails: String = "") {
        showErrorPopup(msgId, errorDetails, object : ErrorDialog.OnDismissListener {
            override fun onDismiss() {
                lastScannedText = null
            }
        })
    }

    private fun initUI() {
        decoratedBarcodeView = findViewById(R.id.activityScanQrCodeBarcodeView)
        frameContainer = findViewById<FrameLayout>(R.id.activityScanQrCodeFrameContainer)
        requestPermissionsContainer = findViewById(R.id.activityScanQrCodeRequestPermissionsContainer)
    }

    private fun setupUI() {
        findViewById<NormeliaToolbar>(R.id.normeliaToolbar).onBackIconClickListener = View.OnClickListener { onBackPressed() }
        findViewById<AppCompatTextView>(R.id.activityScanQrCodeTvCancel).setOnClickListener {
            startSelectGateActivity()
        }
        findViewById<AppCompatButton>(R.id.activityScanQrCodeBtnRequestPermissions).setOnClickListener {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user chose not to be asked again. In those cases the app settings open
            // instead of the system prompt. Below Android 6.0 the button does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    requestCameraPermissions()
                } else {
                    startAppSettings(this)
                }
            }
        }
    }

    companion object {
        private const val PREFIX_GATE_SSID = "SSID:"
        private const val PREFIX_GATE_MAC = ";MAC:"
        /**
         * Compared with the lowercased SSID and MAC, so it only matches if written in lowercase.
         */
        private const val GEN_1_LOCK_INFO = "x"
        /**
         * onRequestPermissionsResult reacts only to this code.
         */
        private const val RQ_CAMERA_PERMISSION = 999
    }
}
