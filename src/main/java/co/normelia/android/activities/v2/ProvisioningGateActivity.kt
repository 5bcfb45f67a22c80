/*
 * Runs the shared front half of gate provisioning for subclasses: it makes sure there is a gate
 * address, fetches provisioning XML for the selected gate, makes sure that gate is cached, and
 * then hands off to the subclass's Wi-Fi search. proceed() acts as a step machine that re-checks
 * these conditions in order and performs the first missing step. It runs on every resume, and
 * again after each network call succeeds. State is shared through persistService (selected gate
 * ID, token, XML, cached gates) and the gateAddress field.
 */
package co.normelia.android.activities.v2

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.core.content.ContextCompat
import co.normelia.android.NormeLiaApplication
import co.normelia.android.R
import co.normelia.android.activities.FindLocationActivity
import co.normelia.android.activities.ProvisioningActivity
import co.normelia.android.activities.ProvisioningSelectGateActivity
import co.normelia.android.models.Gate
import co.normelia.android.models.GateAddress
import co.normelia.android.models.ProvisionResponse
import co.normelia.android.utils.GpsLocationManager
import co.normelia.android.utils.GpsManagerListener
import co.normelia.android.utils.parseErrorDetails
import co.normelia.android.utils.showErrorPopup
import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class ProvisioningGateActivity : ProvisioningActivity() {

    /**
     * Set while a provisioning request is in flight, so a resume during the call does not start a
     * second request.
     */
    private var isInProgress: Boolean = false
    /**
     * Decremented before each provisioning request and reset to the full count only after a
     * successful 200 response with a body.
     */
    private var getProvisioningXmlAttemptsAvailable = GET_PROVISIONING_ATTEMPTS_COUNT

    protected var gateAddress: GateAddress? = null

    /**
     * Created lazily on first use, which includes the first call to onActivityResult. GPS-enabled
     * events are forwarded to the subclass through onGpsEnabledAction.
     */
    private val gpsLocationManager: GpsLocationManager by lazy {
        val instance = object : GpsManagerListener {
            override fun onGpsEnabled() {
                Log.d(TAG, "GPS enabled, looking for networks")
                onGpsEnabledAction()
            }

            override fun onError() {
                Log.d(TAG, "GPS disabled")
            }
        }
        GpsLocationManager(this, instance)
    }

    protected abstract fun searchGateWifi()

    protected abstract fun showProgress()

    protected abstract fun hideProgress()

    protected abstract fun onGpsEnabledAction()

    /**
     * Only the coarse location permission is checked, despite the variable name.
     */
    protected fun hasLocationPermissions(): Boolean {
        val fineCoarseLocationPermission = Manifest.permission.ACCESS_COARSE_LOCATION
        val permissionStatus = ContextCompat.checkSelfPermission(this, fineCoarseLocationPermission)
        return permissionStatus == PackageManager.PERMISSION_GRANTED
    }

    protected fun isGpsEnabled(): Boolean {
        // On API levels below 28, GPS is reported as enabled without asking the manager.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) gpsLocationManager.isGpsEnabled() else true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The exact runtime class is compared, so subclasses of ProvisioningSelectGateActivity do
        // not clear the stored XML. In that screen, clearing the XML makes proceed() fetch it
        // again instead of reusing an earlier result.
        if (javaClass == ProvisioningSelectGateActivity::class.java)
            persistService.provisioningXml = null
        // A missing or wrongly typed extra leaves gateAddress null, which sends proceed() to the
        // location screen.
        gateAddress = intent.getSerializableExtra("address") as? GateAddress
    }

    override fun onResume() {
        super.onResume()
        proceed()
    }

    override fun onBackPressed() {
        // Going back from the select-gate screen with an address set reopens the location picker
        // instead of leaving the screen.
        if (javaClass == ProvisioningSelectGateActivity::class.java && gateAddress != null) {
            gateAddress = null
            launchConfirmLocation()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the GPS manager before this class checks for its own request
        // code.
        gpsLocationManager.onActivityResult(requestCode, resultCode)

        if (requestCode == RQ_GET_LOCATION) {
            if (resultCode == Activity.RESULT_OK) {
                gateAddress = data?.getSerializableExtra("address") as? GateAddress
                getProvisioningXml()
            } else {
                // Cancelling the location screen ends this activity, because provisioning cannot
                // continue without an address.
                finish()
            }
        }
    }

    private fun proceed() {
        // Only the first unmet condition is handled per call. For example, with an address and XML
        // present but no cached gate, only getGate() runs, and its success calls proceed() again
        // to reach searchGateWifi().
        when {
            gateAddress == null -> {
                Log.d(TAG, "proceed: gateAddress is null, launching location screen")
                launchConfirmLocation()
            }
            persistService.provisioningXml == null -> {
                Log.d(TAG, "proceed: provisioningXml is null, getProvisioningXml: ${!isInProgress}")
                if (!isInProgress) getProvisioningXml()
            }
            persistService.getGateById(persistService.selectedGateId) == null -> {
                Log.d(TAG, "proceed: gate with ID ${persistService.selectedGateId} is null, requesting gate...")
                getGate()
            }
            else -> searchGateWifi()
        }
    }

    private fun launchConfirmLocation() {
        val intent = Intent(this, FindLocationActivity::class.java)
        startActivityForResult(intent, RQ_GET_LOCATION)
    }

    private fun getProvisioningXml() {
        isInProgress = true
        getProvisioningXmlAttemptsAvailable--
        val jsonAddress = Gson().toJsonTree(gateAddress)
        val body = JsonObject().apply {
            add("address", jsonAddress)
        }
        // The API base link is changed with false before each request made in this class.
        NormeLiaApplication.getInstance().changeApiBaselink(false)
        showProgress()
        apiCalls.putProvision(persistService.selectedGateId, persistService.accessTokenAsHeader, body)
            .enqueue(object : Callback<ProvisionResponse> {
                override fun onResponse(call: Call<ProvisionResponse>, response: Response<ProvisionResponse>) {
                    isInProgress = false
                    when (response.code()) {
                        200 -> {
                            val resp = response.body()
                            if (resp != null) {
                                // The attempt budget is refilled so that a later fetch starts with
                                // all retries available.
                                getProvisioningXmlAttemptsAvailable = GET_PROVISIONING_ATTEMPTS_COUNT
                                persistService.provisioningXml = resp.xml
                                Log.d(TAG, "Provisioning Data: ${resp.xml}")
                                hideProgress()
                                proceed()
                            } else {
                                retryGetProvisioningXml()
                            }
                        }
                        // A 401 response is handed to handleUnauthorizedError without retrying.
                        401 -> handleUnauthorizedError()
                        else -> {
                            Log.e(TAG, "getProvisioningXml onResponse: ${response.message()}")
                            showErrorPopup(R.string.error_reach_gate_server, response.parseErrorDetails())
                        }
                    }
                }

                override fun onFailure(call: Call<ProvisionResponse>, t: Throwable) {
                    Log.e(TAG, "getProvisioningXml onFailure: ", t)
                    isInProgress = false
                    retryGetProvisioningXml()
                }
            })
    }

    private fun getGate() {
        NormeLiaApplication.getInstance().changeApiBaselink(false)
        apiCalls.getGate(persistService.selectedGateId, persistService.accessTokenAsHeader)
            .enqueue(object : Callback<Gate> {
                override fun onResponse(call: Call<Gate>, response: Response<Gate>) {
                    // Any status other than 200 shows a popup, and proceed() is not called again.
                    if (response.code() != 200) {
                        showErrorPopup(R.string.error_reach_gate_server, response.parseErrorDetails())
                    } else {
                        // The response body is cached before proceed(), so the gate lookup can
                        // succeed on the next pass.
                        persistService.putGate(response.body())
                        Log.d(TAG, "getGate onResponse: finding networks")
                        proceed()
                    }
                }

                override fun onFailure(call: Call<Gate>, t: Throwable) {
                    showErrorPopup(R.string.error_reach_gate_server, t)
                    Log.e(TAG, "getGate onFailure: ", t)
                }
            })
    }

    // Retries after a 3 second delay while attempts remain
    private fun retryGetProvisioningXml() {
        // The check comes after the decrement. Tracing from 3, the counter reads 2, 1 and 0 after
        // the first three requests, and each of those failures retries. The fourth request leaves
        // it at -1, so that failure shows the popup. Handler() posts to the calling thread's
        // looper.
        if (getProvisioningXmlAttemptsAvailable >= 0) {
            Handler().postDelayed({ getProvisioningXml() }, 3000)
        } else {
            showErrorPopup(R.string.error_reach_gate_server, "Can not get provisioning xml after $GET_PROVISIONING_ATTEMPTS_COUNT attempts")
        }
    }

    companion object {
        private const val GET_PROVISIONING_ATTEMPTS_COUNT = 3
        /**
         * Request code that identifies results coming back from FindLocationActivity.
         */
        private const val RQ_GET_LOCATION = 2
    }
}
