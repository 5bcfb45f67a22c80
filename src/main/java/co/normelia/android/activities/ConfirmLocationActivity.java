/*
 * Shows a map screen that either lets the user choose an address and hands it back to the caller,
 * or shows an existing address read-only. onCreate reads a saved address from the intent and wires
 * the address row to a search screen and the save button to a time zone lookup. onMapReady then
 * picks editable or read-only mode from the currentAddress and noAddress extras. In editable mode
 * the steps run in order: permission check, GPS check or settings dialog, device location fetch
 * with retries, then a camera idle listener that reverse-geocodes the map centre. The fields
 * address, savedAddress, useSearchResult and catchMovement decide which source fills the address
 * row each time guessAddress runs.
 */
package co.normelia.android.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.normelia.android.R;
import co.normelia.android.models.GateAddress;
import co.normelia.android.models.TimeZone;
import co.normelia.android.utils.TimeZoneService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmLocationActivity extends FragmentActivity implements OnMapReadyCallback {
    private static final String TAG = "CONFIRM_LOCATION_ACT";

    /**
     * Null until onMapReady runs; updateLocationUI returns early while it is still null.
     */
    private GoogleMap mMap;
    Geocoder geocoder;
    /**
     * The address that is shown and would be saved. It comes from a search result, a rebuilt saved
     * address or the geocoder, and the most recent writer wins.
     */
    private Address address;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private Location mLastKnownLocation;
    private boolean mLocationPermissionGranted;
    private Context context;
    /**
     * Set when the search screen returns a result, so the next location completion shows that
     * result instead of moving to the device position; guessAddress clears it once used.
     */
    private boolean useSearchResult;
    /**
     * Set before a camera move made by the code itself, so the idle event that follows is
     * swallowed instead of being geocoded as a user pan.
     */
    private boolean catchMovement;
    /**
     * Parsed from the savedAddress extra, so it is null when that extra is absent. guessAddress
     * prefers it over all other sources while it stays non-null.
     */
    private GateAddress savedAddress;
    /**
     * Marks that guessAddress has applied savedAddress, so a later user pan knows to drop it.
     */
    private boolean savedAddressSet;

    private static final int DEFAULT_ZOOM = 15;
    /**
     * Permission requests and activity results arrive through different callbacks, so this code
     * can share the value 1 with SEARCH_ADDRESS.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private static final int SEARCH_ADDRESS = 1;
    private static final int REQUEST_CHECK_SETTINGS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_location);
        context = ConfirmLocationActivity.this;
        useSearchResult = false;
        catchMovement = false;
        // Gson returns null for a null string, so a missing extra leaves savedAddress null and
        // guessAddress falls through to its other branches.
        savedAddress = new Gson().fromJson(getIntent().getStringExtra("savedAddress"), GateAddress.class);
        savedAddressSet = false;

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Map setup continues asynchronously in onMapReady; mMap stays null until then.
        mapFragment.getMapAsync(this);
        geocoder = new Geocoder(this, Locale.getDefault());
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // The click only opens the search when an address is already known, because the current
        // address is passed to the search screen as JSON.
        findViewById(R.id.address1RelativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the address search with the current address.
                if (address != null) {
                    Intent searchIntent = new Intent(context, SearchAddressActivity.class);
                    searchIntent.putExtra("address", new Gson().toJson(address));
                    startActivityForResult(searchIntent, SEARCH_ADDRESS);
                }
            }
        });

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // address is still null until a search result, saved address or geocoder lookup
                // has filled it, so saving before then only shows a toast.
                if (address == null)
                    Toast.makeText(context, "Cannot save empty address.", Toast.LENGTH_SHORT).show();
                else {
                    TextView text = (TextView) findViewById(R.id.address1TextView);
                    if (text != null && text.getText() == null)
                        Toast.makeText(context, "Please set the Address", Toast.LENGTH_SHORT).show();
                    else {
                        // Create Timestamp
                        long timestamp = System.currentTimeMillis()/1000;
                        // The query carries the chosen point as "lat,lng" and the timestamp; the
                        // answer supplies the time zone id returned to the caller.
                        String timeZoneUrl = "https://maps.googleapis.com/maps/api/timezone/json?location="+address.getLatitude()+","+address.getLongitude()+"&timestamp="+timestamp;
                        TimeZoneService timeZoneService = TimeZoneService.retrofit.create(TimeZoneService.class);
                        Call<TimeZone> call = timeZoneService.getFromUrl(timeZoneUrl);
                        // The request runs asynchronously, so the screen stays open until a
                        // response arrives.
                        call.enqueue(new Callback<TimeZone>() {
                            @Override
                            public void onResponse(Call<TimeZone> call, Response<TimeZone> response) {
                                // Only a 200 response finishes the screen with RESULT_OK, carrying
                                // the time zone id, the address as JSON and the apartment text.
                                // Any other code is only logged and the user stays on this screen.
                                if (response.code() == 200) {
                                    Intent intent = new Intent();
                                    intent.putExtra("timezone", response.body().getTimeZoneId());
                                    intent.putExtra("address",new Gson().toJson(address));
                                    intent.putExtra("apt", ((EditText) findViewById(R.id.address2EditText)).getText().toString());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else
                                    Log.d(TAG,"Response: " + response.message());
                            }

                            @Override
                            public void onFailure(Call<TimeZone> call, Throwable t) {
                                // A network failure is only logged, so the save button can be
                                // pressed again.
                                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // currentAddress holds an existing address to display. When it is missing and noAddress is
        // false the screen becomes editable; otherwise it becomes read-only.
        GateAddress gateAddress = new Gson().fromJson(getIntent().getStringExtra("currentAddress"), GateAddress.class);
        Log.d(TAG, "Gate Address: "+getIntent().getStringExtra("currentAddress"));
        Log.d(TAG, "No Address: "+getIntent().getBooleanExtra("noAddress", false));
        if (gateAddress == null && !getIntent().getBooleanExtra("noAddress", false)) {
            ((TextView) findViewById(R.id.confirmHeaderText)).setText(getString(R.string.confirm_location));
            ((EditText) findViewById(R.id.address2EditText)).setTextColor(getResources().getColor(R.color.newGray));
            findViewById(R.id.address1RelativeLayout).setBackgroundColor(getResources().getColor(R.color.white));
            findViewById(R.id.inputBreakView).setBackgroundColor(getResources().getColor(R.color.newGrayVeryLight));
            findViewById(R.id.updateDescriptionTextView).setVisibility(View.GONE);
            findViewById(R.id.saveButton).setVisibility(View.VISIBLE);
            findViewById(R.id.address1RelativeLayout).setClickable(true);
            findViewById(R.id.address2EditText).setEnabled(true);
            findViewById(R.id.address2RelativeLayout).setBackgroundColor(getResources().getColor(R.color.white));
            mMap.getUiSettings().setAllGesturesEnabled(true);

            // Starts the editable flow: permission, then GPS, then the device location and the
            // camera idle listener.
            getLocationPermission();
        } else {
            // In this branch a false noAddress means gateAddress was non-null, so it can be read.
            // When noAddress is true the row stays empty and the camera keeps its default
            // position.
            if (!getIntent().getBooleanExtra("noAddress", false)) {
                ((TextView) findViewById(R.id.confirmHeaderText)).setText(getString(R.string.address));
                ((TextView) findViewById(R.id.address1TextView)).setText(gateAddress.getFull());
                ((EditText) findViewById(R.id.address2EditText)).setText(gateAddress.getSubPremise());
                ((EditText) findViewById(R.id.address2EditText)).setTextColor(getResources().getColor(R.color.newGrayLight));

                try {
                    // The location string is "lat,lng", so "40.7,-74.0" moves the camera to 40.7,
                    // -74.0. A null location or bad numbers are logged and the camera stays put.
                    String[] coords = gateAddress.getLocation().split(",");
                    Double latitude = Double.parseDouble(coords[0]);
                    Double longitude = Double.parseDouble(coords[1]);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM));
                } catch (NullPointerException|NumberFormatException ex1) {
                    Log.e(TAG, ex1.getLocalizedMessage());
                }
            }
            // Read-only mode: gestures, the apartment field, the address row and the save button
            // are all disabled or hidden.
            mMap.getUiSettings().setAllGesturesEnabled(false);

            findViewById(R.id.address2EditText).setEnabled(false);
            findViewById(R.id.address2RelativeLayout).setBackgroundColor(getResources().getColor(R.color.newestLightGray));
            findViewById(R.id.inputBreakView).setBackgroundColor(getResources().getColor(R.color.newGrayLight));

            findViewById(R.id.saveButton).setVisibility(View.GONE);
            findViewById(R.id.changeTextView).setVisibility(View.GONE);

            findViewById(R.id.address1RelativeLayout).setClickable(false);
            findViewById(R.id.address1RelativeLayout).setBackgroundColor(getResources().getColor(R.color.newestLightGray));

            findViewById(R.id.updateDescriptionTextView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each path ends in a location fetch, a settings dialog handled in onActivityResult, or a
     * permission prompt handled in onRequestPermissionsResult.
     */
    private void getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handles by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission is already held, but a location fix still needs the GPS provider on;
            // otherwise the settings dialog is shown first.
            mLocationPermissionGranted = true;
            if (locationOn()){
                getDeviceLocation(500);
                updateLocationUI();
            }
            else{
                buildAlertMessageNoGps(ConfirmLocationActivity.this);
            }
        }
        else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Cleared first so that any outcome other than an explicit grant leaves the flag false.
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                    if (locationOn()) {
                        getDeviceLocation(500);
                        updateLocationUI();
                    }
                    else{
                        buildAlertMessageNoGps(ConfirmLocationActivity.this);
                    }
                }
                else {
                    Log.d(TAG, "Permission not granted.");
                    // The screen cannot pick a location without the permission, so it closes
                    // instead of asking again.
                    Toast.makeText(context, "Please authorize gate to use gps location in app permissions.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            // Any other request code still triggers a location fetch and a map UI update.
            default: {
                getDeviceLocation(500);
                updateLocationUI();
            }
        }
    }

    /**
     * Turns the my-location layer and button on or off to match mLocationPermissionGranted. When
     * permission is missing it drops the last fix and asks for permission again.
     */
    private void updateLocationUI() {
        if (mMap == null)
            return;
        try {
            if (mLocationPermissionGranted) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mLastKnownLocation = null;
                getLocationPermission();
            }
        }
        catch (SecurityException e)  {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Backing out always returns RESULT_CANCELED with an empty intent, so the caller gets no
     * address.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Gets the current location of the device, and positions the map's camera.
     */
    private void getDeviceLocation(final int retry) {
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        try {
            // Nothing happens without the permission flag, so callers must grant it first.
            if (mLocationPermissionGranted) {
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // After a search result the device position is skipped and guessAddress
                        // shows the chosen address instead.
                        if (!useSearchResult) {
                            if (task.isSuccessful() ) {
                                // Set the map's camera position to the current location of the device.
                                int delay = retry;
                                mLastKnownLocation = task.getResult();
                                // getLastLocation can succeed with a null fix. The same call is
                                // then repeated after retry milliseconds with double the wait:
                                // 500, 1000, 2000 and so on while the fix stays null.
                                if (mLastKnownLocation == null) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            getDeviceLocation(delay * 2);
                                        }}, delay); /* Recursively tries to locate the user at doubling intervals. */
                                    return;
                                } else {
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastKnownLocation.getLatitude(),
                                            mLastKnownLocation.getLongitude()), DEFAULT_ZOOM));
                                }
                            } else {
                                // Try again after the current delay, doubling it for the next attempt.
                                int delay = retry;
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        getDeviceLocation(delay * 2);
                                    }}, delay); /* Recursively tries to locate the user at doubling intervals. */
                                return;
                            }
                        } else {
                            Log.d(TAG, "On complete listener fired.");
                            // Update the edit text's contents.
                            guessAddress();
                        }
                        // Add camera listener.
                        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                Log.d(TAG, "Camera idle fired.");
                                // Swallow the idle event caused by the code's own camera move.
                                if (catchMovement) {
                                    catchMovement = false;
                                    return;
                                }
                                // Reset Saved Address since the user changed the value of the location.
                                if (savedAddressSet)
                                    savedAddress = null;
                                // Update the edit text's contents.
                                guessAddress();
                            }
                        });
                    }
                });
            }
        }
        catch(SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Chooses one source for the address row in priority order: the saved address, a pending
     * search result, a swallowed self-made camera move, and finally the geocoder on the current
     * map centre.
     */
    private void guessAddress() {
        if (savedAddress != null) {
            savedAddressSet = true;
            if (savedAddress.getFull() != null) {
                Log.d(TAG, "Saved address not null block fired.");
                ((TextView) findViewById(R.id.address1TextView)).setText(savedAddress.getFull());

                if (savedAddress.getSubPremise() != null) {
                    ((EditText) findViewById(R.id.address2EditText)).setText(savedAddress.getSubPremise());
                    ((EditText) findViewById(R.id.address2EditText)).setSelection(savedAddress.getSubPremise().length());
                }
                ((TextView) findViewById(R.id.address1TextView)).setTextColor(getResources().getColor(R.color.newGray));
                try {
                    String[] coords = savedAddress.getLocation().split(",");
                    Double latitude = Double.parseDouble(coords[0]);
                    Double longitude = Double.parseDouble(coords[1]);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM));
                    // Set only after the camera move succeeds, so the idle event from this move
                    // does not clear savedAddress.
                    catchMovement = true;
                } catch (NullPointerException|NumberFormatException ex1) {
                    Log.e(TAG, ex1.getLocalizedMessage());
                }
                // Rebuilds an Address from the saved fields so the save button can send it back
                // with its coordinates.
                address = new Address(getResources().getConfiguration().locale);
                address.setAddressLine(0, savedAddress.getFull());
                if (savedAddress.getLocation() != null) {
                    // The latitude is the text before the first comma and the longitude the text
                    // after it, so "40.7,-74.0" gives 40.7 and -74.0.
                    address.setLatitude(Double.parseDouble(savedAddress.getLocation().substring(0, savedAddress.getLocation().indexOf(","))));
                    address.setLongitude(Double.parseDouble(savedAddress.getLocation().substring(savedAddress.getLocation().indexOf(",") + 1)));
                }
                address.setAdminArea(savedAddress.getAdminArea());
                address.setSubAdminArea(savedAddress.getSubAdminArea());
                address.setLocality(savedAddress.getLocality());
                address.setSubLocality(savedAddress.getSubLocality());
                address.setThoroughfare(savedAddress.getThoroughfare());
                address.setSubThoroughfare(savedAddress.getSubThoroughfare());
                address.setCountryCode(savedAddress.getCountryCode());
                address.setCountryName(savedAddress.getCountryName());
                address.setPostalCode(savedAddress.getPostalCode());
            } else {
                // A saved address without full text is discarded and the method runs again,
                // falling through to the remaining branches.
                savedAddress = null;
                guessAddress();
            }
        } else if (useSearchResult && address != null) {
            Log.d(TAG, "Use search result block fired.");
            // Update the UI with the search results.
            ((TextView) findViewById(R.id.address1TextView)).setText(address.getAddressLine(0));
            // Moving the camera here raises an idle event, which the catchMovement flag set in
            // onActivityResult swallows.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(address.getLatitude(),
                    address.getLongitude()), DEFAULT_ZOOM));
            // Reset flag.
            useSearchResult = false;
        } else if (catchMovement) {
            Log.d(TAG, "Catch movement toggled.");
            // Reset flag.
            catchMovement = false;
        } else {
            // The map centre is read on the calling thread before the lookup moves to the
            // background.
            final LatLng point = mMap.getCameraPosition().target;
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    List<Address> addresses = new ArrayList<>();
                    try {
                        // Geocoder.getFromLocation blocks, so it runs through AsyncTask.execute
                        // instead of on the main thread. At most one result is requested.
                        addresses = geocoder.getFromLocation(
                                point.latitude,
                                point.longitude,
                                1);
                    } catch (IOException e) {
                        // On failure the list stays empty, so the address and the row keep their
                        // previous values.
                        e.printStackTrace();
                    }
                    if (addresses.size() > 0) {
                        address = addresses.get(0);
                        // Set address after obtaining it.
                        if (address != null) {
                            // Views may only be changed on the main thread, so the row update is
                            // posted back to it.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Log.d(TAG, "Address set by geocoder.");
                                    TextView textView = (TextView) findViewById(R.id.address1TextView);
                                    textView.setText(address.getAddressLine(0));
                                    textView.setTextColor(getResources().getColor(R.color.newGray));
                                }
                            });
                        }
                    }
                }
            };
            AsyncTask.execute(runnable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SEARCH_ADDRESS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        useSearchResult = true;
                        catchMovement = true;
                        // The extra is removed so that any later read of the intent no longer sees
                        // a fixed address.
                        getIntent().removeExtra("currentAddress");
                        // Set Address
                        address = new Gson().fromJson(data.getStringExtra("address"), Address.class);
                        if (address != null)
                            savedAddress = null;

                        // Refresh Map.
                        getDeviceLocation(500);
                        updateLocationUI();
                        break;
                    default:
                        // Any non-OK search result only hides the soft keyboard; the current
                        // address is kept.
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm2 = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm2.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        break;
                }
                break;
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK :
                        // Refresh Map.
                        getDeviceLocation(500);
                        updateLocationUI();
                        break;
                    default:
                        Log.d(TAG, "Permission not granted.");
                        Toast.makeText(context, "Cannot proceed without Location turned on.", Toast.LENGTH_SHORT).show();
                        // Declining the settings dialog closes the screen, because no location can
                        // be found.
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * Only the GPS provider is checked, so a device that has only network location enabled counts
     * as off.
     */
    public boolean locationOn(){
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
            return false;
        else
            return true;
    }

    /**
     * Despite its name, shows no alert of its own. It asks Play services whether high-accuracy
     * location settings are met, and if not, shows the system dialog whose answer returns through
     * onActivityResult with REQUEST_CHECK_SETTINGS.
     */
    private void buildAlertMessageNoGps(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals are in milliseconds: 10 seconds normally and no faster than every 5 seconds.
        // They describe the request checked against settings; no updates are requested here.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // This branch only logs; no location fetch is started from it.
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.i(TAG, "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(ConfirmLocationActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    // The settings cannot be changed from a dialog, so the screen keeps waiting
                    // without a location.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                                "not created.");
                        break;
                }
            }
        });
    }
}
