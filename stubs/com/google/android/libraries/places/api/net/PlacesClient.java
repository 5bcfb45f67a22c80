/*
 * Stand-in for the Places SDK for Android (not served): PlacesClient, with the one call the app
 * makes.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {
    /** The places where the phone may be, most likely first; needs the location permission. */
    Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request);
}
