/*
 * Stand-in for the Places SDK for Android (not served): where its places come from. The real SDK
 * asks Google; this one asks a stand-in of Google's Maps web services (the app's API stand-in
 * serves /maps/api/place/nearbysearch, /autocomplete and /details in Google's JSON shapes), whose
 * base URL the system property normelia.google.url names. Without it every request fails.
 */
package com.google.android.libraries.places.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlaceSource {
    public static final String GOOGLE_URL_PROPERTY = "normelia.google.url";

    /** The requests run here, never on the main thread. */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "places-standin");
        t.setDaemon(true);
        return t;
    });

    private static volatile String apiKey;

    private PlaceSource() {
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static String getApiKey() {
        return apiKey;
    }

    /** A place the autocomplete lists: its id and the text shown. */
    public static final class Prediction {
        public final String placeId;
        public final String description;

        Prediction(String placeId, String description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    /** The places near the location (or where the source puts the phone, when it is null), nearest first. */
    public static List<Place> nearby(Location location) throws ApiException {
        Uri.Builder uri = endpoint("nearbysearch");
        if (location != null) {
            uri.appendQueryParameter("location", location.getLatitude() + "," + location.getLongitude());
        }
        JSONArray results = get(uri).optJSONArray("results");
        List<Place> places = new ArrayList<>();
        for (int i = 0; results != null && i < results.length(); i++) {
            places.add(place(results.optJSONObject(i)));
        }
        return places;
    }

    /** The places whose address matches the text typed. */
    public static List<Prediction> autocomplete(String input) throws ApiException {
        JSONArray predictions = get(endpoint("autocomplete").appendQueryParameter("input", input)).optJSONArray("predictions");
        List<Prediction> list = new ArrayList<>();
        for (int i = 0; predictions != null && i < predictions.length(); i++) {
            JSONObject p = predictions.optJSONObject(i);
            list.add(new Prediction(p.optString("place_id"), p.optString("description")));
        }
        return list;
    }

    /** The place with this id, with its address and position. */
    public static Place details(String placeId) throws ApiException {
        Uri.Builder uri = endpoint("details").appendQueryParameter("place_id", placeId)
                .appendQueryParameter("fields", "place_id,formatted_address,geometry");
        return place(get(uri).optJSONObject("result"));
    }

    private static Uri.Builder endpoint(String name) throws ApiException {
        String base = System.getProperty(GOOGLE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            throw new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, "No place source: set " + GOOGLE_URL_PROPERTY));
        }
        return Uri.parse(base).buildUpon().appendEncodedPath("maps/api/place/" + name + "/json")
                .appendQueryParameter("key", apiKey);
    }

    /** The JSON answer; a status other than OK or ZERO_RESULTS is an ApiException. */
    private static JSONObject get(Uri.Builder uri) throws ApiException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            String status = json.optString("status");
            if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
                throw new ApiException(new Status(CommonStatusCodes.ERROR, status + ": " + json.optString("error_message")));
            }
            return json;
        } catch (IOException | JSONException e) {
            throw new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Place place(JSONObject json) throws ApiException {
        if (json == null) {
            throw new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND"));
        }
        JSONObject location = json.optJSONObject("geometry") == null ? null : json.optJSONObject("geometry").optJSONObject("location");
        return Place.builder()
                .setId(json.optString("place_id"))
                .setAddress(json.has("formatted_address") ? json.optString("formatted_address") : json.optString("vicinity"))
                .setLatLng(location == null ? null : new LatLng(location.optDouble("lat"), location.optDouble("lng")))
                .build();
    }

    /** What Places.createClient gives. */
    public static final class Client implements PlacesClient {
        private final Context context;

        public Client(Context context) {
            this.context = context;
        }

        @Override
        public Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request) {
            TaskCompletionSource<FindCurrentPlaceResponse> source = new TaskCompletionSource<>();
            Location location = lastKnownLocation();
            EXECUTOR.execute(() -> {
                try {
                    List<Place> places = nearby(location);
                    List<PlaceLikelihood> likelihoods = new ArrayList<>();
                    for (int i = 0; i < places.size(); i++) {
                        // Likelihoods fall with the distance rank and add up to one.
                        likelihoods.add(new PlaceLikelihood(places.get(i), 2.0 * (places.size() - i) / (places.size() * (places.size() + 1.0))));
                    }
                    source.setResult(new FindCurrentPlaceResponse(likelihoods));
                } catch (ApiException e) {
                    source.setException(e);
                }
            });
            return source.getTask();
        }

        @SuppressLint("MissingPermission")
        private Location lastKnownLocation() {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    return null;
                }
            }
            return best;
        }
    }
}
