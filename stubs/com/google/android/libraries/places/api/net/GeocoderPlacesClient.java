// Stand-in implementation of PlacesClient (no Places server here): predictions come from the
// platform android.location.Geocoder (none when Geocoder.isPresent() is false), and each predicted
// address is kept under its place id so fetchPlace can give its address components. The lookups
// block, so they run on a background thread and are handed back as gms Tasks.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class GeocoderPlacesClient implements PlacesClient {
    private static final int MAX_PREDICTIONS = 5;
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    private final Geocoder geocoder;
    private final Map<String, Address> addressesById = new ConcurrentHashMap<>();

    public GeocoderPlacesClient(Context context) {
        this.geocoder = new Geocoder(context, Locale.getDefault());
    }

    @Override
    @SuppressWarnings("deprecation")
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (!Geocoder.isPresent() || request.getQuery() == null || request.getQuery().trim().isEmpty()) {
                return new FindAutocompletePredictionsResponse(predictions);
            }
            List<Address> addresses = geocoder.getFromLocationName(request.getQuery(), MAX_PREDICTIONS);
            if (addresses == null) {
                return new FindAutocompletePredictionsResponse(predictions);
            }
            for (Address address : addresses) {
                if (request.getCountry() != null && !request.getCountry().equalsIgnoreCase(address.getCountryCode())) {
                    continue;
                }
                if (request.getTypeFilter() == TypeFilter.ADDRESS && address.getThoroughfare() == null) {
                    continue;
                }
                String placeId = placeId(address);
                addressesById.put(placeId, address);
                predictions.add(new AutocompletePrediction(placeId, fullText(address), request.getQuery()));
            }
            return new FindAutocompletePredictionsResponse(predictions);
        });
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return Tasks.call(EXECUTOR, () -> {
            Address address = request.getPlaceId() == null ? null : addressesById.get(request.getPlaceId());
            if (address == null) {
                throw new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: unknown place id"));
            }
            AddressComponents components = null;
            if (request.getPlaceFields() != null && request.getPlaceFields().contains(Place.Field.ADDRESS_COMPONENTS)) {
                components = new AddressComponents(addressComponents(address));
            }
            return new FetchPlaceResponse(new Place(request.getPlaceId(), components, null));
        });
    }

    private static String placeId(Address address) {
        return String.format(Locale.ROOT, "%.7f,%.7f,%s", address.getLatitude(), address.getLongitude(),
                fullText(address).hashCode());
    }

    private static String fullText(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }

    private static List<AddressComponent> addressComponents(Address address) {
        List<AddressComponent> components = new ArrayList<>();
        add(components, address.getSubThoroughfare(), address.getSubThoroughfare(), "street_number");
        add(components, address.getThoroughfare(), address.getThoroughfare(), "route");
        add(components, address.getLocality(), address.getLocality(), "locality");
        add(components, address.getAdminArea(), address.getAdminArea(), "administrative_area_level_1");
        add(components, address.getCountryName(), address.getCountryCode(), "country");
        add(components, address.getPostalCode(), address.getPostalCode(), "postal_code");
        return components;
    }

    private static void add(List<AddressComponent> components, String name, String shortName, String type) {
        if (name != null || shortName != null) {
            components.add(new AddressComponent(name != null ? name : shortName, shortName != null ? shortName : name,
                    Collections.singletonList(type)));
        }
    }
}
