// Stand-in for the Google Places SDK entry point (com.google.android.libraries.places:places; the
// served 6.0.2 lacks TypeFilter and needs core 1.16). Places is a key-based Google service; this
// stand-in answers from the device's android.location.Geocoder instead (see GeocoderPlacesClient),
// so the API key is not sent anywhere.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.GeocoderPlacesClient;
import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static volatile boolean initialized;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new GeocoderPlacesClient(context.getApplicationContext());
    }
}
