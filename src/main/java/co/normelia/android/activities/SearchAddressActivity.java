/*
 * Lets the user pick an address and hands it back to the caller as a Gson JSON string in the
 * "address" extra with RESULT_OK, or returns RESULT_CANCELED from the cancel button. A starting
 * address from the incoming "address" extra narrows typed Places autocomplete suggestions to a
 * small box around it. In onResume it also drives a background reverse-geocoding scan that fills a
 * list of nearby guesses. Picking a suggestion resolves its place ID through the Geo Data API,
 * forward-geocodes the place's address and finishes through returnResult, while tapping a guess
 * finishes directly. The address field is shared by all these paths: each selection overwrites it
 * before returnResult serializes it.
 */
package co.normelia.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import co.normelia.android.R;
import co.normelia.android.adapters.GuessAddressAdapter;
import co.normelia.android.adapters.PlaceArrayAdapter;
import co.normelia.android.models.OnGuessAddressClickListener;
import co.normelia.android.models.PlaceArrayAdapterListener;
import co.normelia.android.models.PlaceAutocomplete;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Besides the guess-click and adapter-result listeners, it implements the Google API client
 * callbacks, so the autocomplete adapter holds a client only while the connection is up.
 */
public class SearchAddressActivity extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, PlaceArrayAdapterListener,
        OnGuessAddressClickListener {
    private static final String TAG = "SEARCH_ADDRESS_ACTIVITY";
    RecyclerView guessAddressRecyclerView;
    private GoogleApiClient mGoogleApiClient;
    private PlaceArrayAdapter mPlaceArrayAdapter;
    private AutoCompleteTextView mAutocompleteTextView;
    private GuessAddressAdapter guessAddressAdapter;
    /**
     * Backing list passed to PlaceArrayAdapter for the suggestions it shows.
     */
    private ArrayList<PlaceAutocomplete> list;
    /**
     * Holds the starting address first, then whatever the user selects; returnResult serializes
     * this field, so it must be set before that call.
     */
    private Address address;
    private Geocoder geocoder;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);

        // Kept so anonymous listeners and the worker thread can reach the activity; returnResult
        // casts it back to Activity.
        context = this;
        // The extra holds a Gson-serialized Address, and an empty string means no starting point.
        // In that case address stays null, so no bounds and no guesses are produced.
        if (!getIntent().getStringExtra("address").isEmpty()) {
            this.address = new Gson().fromJson(getIntent().getStringExtra("address"), Address.class);
        }

        list = new ArrayList<>();
        geocoder = new Geocoder(this, Locale.getDefault());

        // enableAutoManage ties connecting and disconnecting to this activity's lifecycle and
        // routes failures to onConnectionFailed; the adapter gets the client only later, in
        // onConnected.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .build();
        mAutocompleteTextView = (AutoCompleteTextView) findViewById(R.id.searchAutoCompleteTextView);
        // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions are requested
        // from the first typed character.
        mAutocompleteTextView.setThreshold(0);
        mAutocompleteTextView.setOnItemClickListener(mAutocompleteClickListener);
        // The bounds span ±0.01 degrees on each axis around the starting address. For example,
        // 48.85,2.35 gives latitudes 48.84 to 48.86 and longitudes 2.34 to 2.36. Without a start
        // address the bounds are null and results are not biased.
        mPlaceArrayAdapter = new PlaceArrayAdapter(this, R.layout.item_search_address,
                this.address == null ? null : new LatLngBounds(new LatLng(this.address.getLatitude() - .01, this.address.getLongitude() - .01), new LatLng(this.address.getLatitude() + .01, this.address.getLongitude() + .01)), null, this.list);
        mPlaceArrayAdapter.setPlaceArrayAdapterListener(this);
        mAutocompleteTextView.setAdapter(mPlaceArrayAdapter);

        // Only small and normal screen sizes anchor the dropdown to the text view itself; larger
        // layouts keep the default anchor.
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL
                || (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            mAutocompleteTextView.setDropDownAnchor(R.id.searchAutoCompleteTextView);
        }

        findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Starts without an adapter; onResume attaches one once nearby guesses have been found.
        guessAddressRecyclerView = (RecyclerView) findViewById(R.id.guessAddressRecyclerView);
        guessAddressRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Reads only the place ID from the chosen suggestion; the full place details arrive
     * asynchronously in mUpdatePlaceDetailsCallback.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @SuppressWarnings("WrongConstant")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /*
            Retrieve the place ID of the selected item from the Adapter.
            The adapter stores each Place suggestion in a PlaceAutocomplete object from which we
            read the place ID.
             */
            final PlaceAutocomplete item = mPlaceArrayAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);

            /*
             Issue a request to the Places Geo Data API to retrieve a Place object with additional
             details about the place.
              */
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

        }
    };
    /**
     * Takes the first place in the buffer, forward-geocodes its formatted address to at most one
     * Address, and returns that as the result. A failed status only logs, and a geocoder error or
     * no match leaves the activity open with nothing returned.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
            } else {
                // Get the Place object from the buffer.

                final Place place = places.get(0);
                // Starts empty so that an IOException below falls through the size check instead
                // of returning.
                List<Address> addresses = new ArrayList<>();
                try {
                    addresses = geocoder.getFromLocationName(place.getAddress().toString(), 1);
                } catch (IOException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }

                if (addresses.size() > 0) {
                    address = addresses.get(0);

                    if (address != null) {
                        returnResult();
                    }
                }

            }

        }
    };

    /**
     * Stores a guessed address without finishing; the listener set in onResume is the one that
     * stores, logs and finishes when a guess is tapped.
     */
    @Override
    public void onClick(Address address) {
        this.address = address;
    }

    @Override
    public void placeArrayAdapterListenerCallback(Boolean hasResults) {
        // The callback may arrive off the UI thread, hence runOnUiThread. Guesses are hidden while
        // autocomplete has results and shown when it has none.
        if (hasResults) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    guessAddressRecyclerView.setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    guessAddressRecyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Geocoder calls block, so the scan runs on a fresh thread every time the activity
        // resumes, and each run rebuilds the guess adapter.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (address != null) {
                    List<Address> addresses = new ArrayList<>();
                    int count = 0;
                    // Probes points along a diagonal, shifting latitude and longitude together by
                    // 0.0002 per step. Starting at -0.002, the 20 probes cover offsets -0.002
                    // through +0.0018.
                    double latLngOffset = -0.002;
                    try {
                        // Stops after 20 probes, or once the list holds 11 distinct addresses.
                        while (addresses.size() <= 10 && count < 20) {
                            boolean foundAddress = false;
                            count++;
                            List<Address> results = geocoder.getFromLocation(SearchAddressActivity.this.address.getLatitude() + latLngOffset, SearchAddressActivity.this.address.getLongitude() + latLngOffset, 1);
                            latLngOffset += 0.0002;
                            // Probes that return no result are skipped but still count toward the
                            // limit of 20.
                            if (results == null || results.isEmpty()) {
                                continue;
                            }
                            Address address = results.get(0);

                            // Duplicates are detected by the first address line alone, so
                            // neighbouring points that resolve to the same street address add only
                            // one entry.
                            for (Address mObject : addresses) {
                                if (mObject.getAddressLine(0).equals(address.getAddressLine(0))) {
                                    foundAddress = true;
                                    break;
                                }
                            }

                            if (!foundAddress) {
                                addresses.add(address);
                            }
                        }
                    } catch (IOException e) {
                        // An IOException ends the scan early, but any addresses found before it
                        // are still shown.
                        Log.e(TAG, e.getLocalizedMessage());
                    }

                    if (addresses.size() > 0) {
                        ArrayList<Address> guessedAddresses = new ArrayList();

                        // Reversed so the address found at the largest offset appears first in the
                        // list.
                        Collections.reverse(addresses);

                        guessedAddresses.addAll(addresses);

                        guessAddressAdapter = new GuessAddressAdapter(context, guessedAddresses);
                        guessAddressAdapter.setOnGuessAddressClickListener(new OnGuessAddressClickListener() {
                            @Override
                            public void onClick(Address address) {
                                // Stores the tapped guess, logs its address lines joined with no
                                // separator, then returns it.
                                SearchAddressActivity.this.address = address;

                                String ADDRESS_SELECTED = "";
                                for (int i = 0; i <= SearchAddressActivity.this.address.getMaxAddressLineIndex(); i++) {
                                    ADDRESS_SELECTED += SearchAddressActivity.this.address.getAddressLine(i);
                                }
                                Log.d("SELECTED_ADDRESS: ", ADDRESS_SELECTED);
                                returnResult();
                            }
                        });

                        // The adapter is built on the worker thread but attached to the
                        // RecyclerView on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                guessAddressRecyclerView.setAdapter(guessAddressAdapter);
                            }
                        });
                    }
                }
            }
        });

        thread.start();
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Autocomplete queries get the client only after connecting; onConnectionSuspended clears
        // it again.
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
        Log.i(TAG, "Google Places API connected.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Google Places API connection failed with error code: "
                + connectionResult.getErrorCode());

        Toast.makeText(this,
                "Google Places API connection failed with error code:" +
                        connectionResult.getErrorCode(),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionSuspended(int i) {
        mPlaceArrayAdapter.setGoogleApiClient(null);
        Log.e(TAG, "Google Places API connection suspended.");
    }

    private void returnResult() {
        // The keyboard is hidden before finish so it does not stay up over the calling screen.
        SearchAddressActivity.hideKeyboard((Activity) context);
        Intent result = new Intent();
        // Uses the same Gson JSON format that onCreate parses from the incoming extra.
        result.putExtra("address", new Gson().toJson(this.address));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * A static helper, so any activity can hide the soft keyboard for its currently focused
     * window.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
