// Stand-in for the Places SDK's PlacesClient: the calls the app makes, answered as gms Tasks.
// Places.createClient hands out GeocoderPlacesClient.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
