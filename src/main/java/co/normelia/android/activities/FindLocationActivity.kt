/*
 * Lets the user pick a place on a map that cannot be panned or zoomed by hand, either guessed from
 * the device's current location or chosen in a Places autocomplete overlay, and returns it to the
 * caller as a GateAddress. onCreate wires the views, creates the Places client and either asks for
 * GPS to be turned on or goes straight to the permission-checked guess. Both a guess and a search
 * result end in applyNewPlace, which fills the address field, moves the map and enables confirm.
 * Confirming reverse-geocodes the place, builds gateAddress and then fetches a time zone id
 * asynchronously. The activity finishes with RESULT_OK only after an HTTP 200 time zone response.
 */
package co.normelia.android.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import co.normelia.android.R
import co.normelia.android.models.GateAddress
import co.normelia.android.models.TimeZone
import co.normelia.android.utils.GpsLocationManager
import co.normelia.android.utils.GpsManagerListener
import co.normelia.android.utils.TimeZoneService
import co.normelia.android.utils.showErrorPopup
import co.normelia.android.utils.tzRetrofit
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import kotlinx.android.synthetic.main.activity_find_location.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException

class FindLocationActivity : BaseActivity(), OnMapReadyCallback {


    companion object {
        const val DEFAULT_ZOOM = 15F
        const val REQUEST_SEARCH = 1
    }

    /**
     * Set only by a successful guess or a search result; applyNewPlace enables confirm only after
     * this assignment, and onSaveClicked reads it.
     */
    private lateinit var currentPlace: Place
    private lateinit var gateAddress: GateAddress
    /**
     * Stays null until onMapReady, so a place that arrives before the map is ready updates the
     * text but not the camera.
     */
    private var googleMap: GoogleMap? = null
    private lateinit var placesClient: PlacesClient
    /**
     * The same fields are requested for the guess and for autocomplete, so a place from either
     * source carries the address and coordinates that applyNewPlace and onSaveClicked read.
     */
    private val placeFields = listOf(Place.Field.ID, Place.Field.ADDRESS, Place.Field.LAT_LNG)
    /**
     * Both this and the listener are lazy, so the forward reference to gpsManagerListener resolves
     * the first time onCreate reads this property.
     */
    private val gpsLocationManager: GpsLocationManager by lazy { GpsLocationManager(this, gpsManagerListener) }
    /**
     * Both callbacks go on to the permission-checked guess, so a current place is attempted
     * whether or not GPS ends up enabled.
     */
    private val gpsManagerListener:GpsManagerListener by lazy {
        object : GpsManagerListener {
            override fun onGpsEnabled() {
                Log.d(TAG, "GPS enabled: ")
                this@FindLocationActivity.guessCurrentPlaceWithPermissionCheck()
            }

            override fun onError() {
                Log.d(TAG, "GPS is not enabled: ")
                this@FindLocationActivity.guessCurrentPlaceWithPermissionCheck()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_location)
        addressView.setOnClickListener { openSearch() }
        confirm.setOnClickListener { onSaveClicked() }

        // Initialize the SDK
        Places.initialize(this@FindLocationActivity, "YOUR_GOOGLE_API_KEY")
        // Create a new Places client instance
        placesClient = Places.createClient(this@FindLocationActivity)

        init()
        // On API 28 and above with GPS off, the guess is deferred to the listener callbacks;
        // otherwise it starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !gpsLocationManager.isGpsEnabled()) {
            Log.d(TAG, "guessCurrentPlace: gps disabled, requesting...")
            gpsLocationManager.turnGPSOn()
        } else {
            guessCurrentPlaceWithPermissionCheck()
        }
    }


    private fun init() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    @SuppressLint("MissingPermission")
    fun guessCurrentPlace() {
        Log.d(TAG, "guessCurrentPlace: gps enabled, getting current place")
        // Use the builder to create a FindCurrentPlaceRequest.
        val request = FindCurrentPlaceRequest.builder(placeFields).build()
        // Call findCurrentPlace and handle the response.
        placesClient.findCurrentPlace(request).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val response = task.result
                val likelihoods = response?.placeLikelihoods
                if (!likelihoods.isNullOrEmpty()) {
                    // Takes the first entry of the returned list; the others are ignored.
                    val likelihood = likelihoods[0]
                    currentPlace = likelihood.place
                    applyNewPlace()
                } else {
                    Log.e(TAG, "No places could be guessed")
                }
            } else {
                // Only ApiException failures are logged; any other failure is dropped silently.
                task.exception?.let {
                    if (it is ApiException) {
                        Log.e(TAG, "Place not found: " + it.statusCode)
                    }
                }
            }
        }
    }

    private fun applyNewPlace() {
        addressView.setText(currentPlace.address)
        // Puts the cursor after the last character of the new address.
        addressView.setSelection(addressView.text.length)
        // Zoom level 15 is DEFAULT_ZOOM.
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPlace.latLng, DEFAULT_ZOOM))
        confirm.isEnabled = true
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Resolves to the two-argument extension in the permissions dispatcher, which runs the
        // guess if the location permissions were granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    fun permissionDenied() {
        Toast.makeText(this, "Cannot proceed without Location turned on", Toast.LENGTH_LONG).show()
    }

    override fun onMapReady(initMap: GoogleMap) {
        googleMap = initMap
        // With gestures off, the map only shows the place chosen by guess or search.
        googleMap!!.uiSettings.isMyLocationButtonEnabled = false
        googleMap!!.uiSettings.setAllGesturesEnabled(false)
    }

    private fun openSearch() {
        val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, placeFields).build(this)
        startActivityForResult(intent, REQUEST_SEARCH)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to gpsLocationManager first so it can handle its own GPS request; only
        // REQUEST_SEARCH is handled below, and a cancelled search keeps the current place.
        gpsLocationManager.onActivityResult(requestCode, resultCode)
        when (requestCode) {
            REQUEST_SEARCH -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        currentPlace = Autocomplete.getPlaceFromIntent(data!!)
                        applyNewPlace()
                    }
                    AutocompleteActivity.RESULT_ERROR -> {
                        val status = Autocomplete.getStatusFromIntent(data!!)
                        Log.e(TAG, "Error on chosing place: " + status.statusMessage)
                    }
                }
            }
        }
    }


    private fun onSaveClicked() {
        // Stops without geocoding when checkInternet reports no connection.
        if (!checkInternet(this)) {
            return
        }
        var addresses: MutableList<Address>? = null
        try {
            // Asks for at most one address for the place's coordinates.
            addresses = Geocoder(this).getFromLocation(
                    currentPlace.latLng!!.latitude,
                    currentPlace.latLng!!.longitude,
                    1)
        } catch (e: IOException) {
            Log.e(TAG, "onSaveClicked: ", e)
            showErrorPopup(R.string.error_can_not_get_address, e)
            // A geocoder IOException shows an error popup and leaves the activity open.
            return
        }
        // A null or empty result only shows a toast, so nothing is saved.
        if (!addresses.isNullOrEmpty()) {
            parseAddress(addresses[0])
            requestTimezone()
        } else {
            Log.e(TAG, "No address found by geocoder for place: $currentPlace")
            Toast.makeText(this, "Address not found", Toast.LENGTH_SHORT).show()
        }
    }


    private fun parseAddress(address: Address) {
        // The first argument is "latitude,longitude" of the geocoded address, e.g. 52.52 and
        // 13.405 give "52.52,13.405"; the address text itself comes from the Place, not the
        // geocoder.
        gateAddress = GateAddress(address.latitude.toString() + "," + address.longitude.toString(),
                address = currentPlace.address!!,
                adminArea = address.adminArea,
                subAdminArea = address.subAdminArea,
                locality = address.locality,
                subLocality = address.subLocality,
                thoroughfare = address.thoroughfare,
                subThoroughfare = address.subThoroughfare,
                countryCode = address.countryCode,
                countryName = address.countryName,
                postalCode = address.postalCode)
        // subPremise is set only when the user typed something into the details field.
        if (!detailsView.text.isNullOrEmpty()) gateAddress.subPremise = detailsView.text.toString()
    }

    private fun requestTimezone() {
        // Unix time in seconds, e.g. 1700000000123 ms becomes 1700000000.
        val timestamp = System.currentTimeMillis() / 1000
        val retrofit: Retrofit = tzRetrofit
        val service: TimeZoneService = retrofit.create(TimeZoneService::class.java)
        // gateAddress was just built by parseAddress in onSaveClicked, which is the only caller of
        // this method.
        service.getFromUrl(gateAddress.location!!, timestamp,
                "YOUR_GOOGLE_API_KEY")
                .enqueue(object : Callback<TimeZone> {
                    override fun onResponse(call: Call<TimeZone>, response: Response<TimeZone>) {
                        // Only code 200 saves; a missing body still saves with a null timezoneId,
                        // and any other code is only logged, so the activity stays open.
                        if (response.code() == 200) {
                            gateAddress.timezoneId = response.body()?.timeZoneId
                            save()
                        } else {
                            Log.e(TAG, "Response error " + response.code() + ": " + response.message())
                        }
                    }

                    // A network failure shows a popup and leaves the activity open so the user can
                    // confirm again.
                    override fun onFailure(call: Call<TimeZone>, t: Throwable) {
                        Log.e(TAG, t.localizedMessage ?: t.toString())
                        showErrorPopup(R.string.error_no_internet, t)
                    }
                })
    }

    private fun save() {
        Log.d(TAG, "Gate address: $gateAddress")
        val intent = Intent()
        // The caller reads the result under the "address" key; putExtra requires GateAddress to be
        // Parcelable or Serializable.
        intent.putExtra("address", gateAddress)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        // The caller gets RESULT_CANCELED with an empty intent instead of the default back
        // behaviour.
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

}
