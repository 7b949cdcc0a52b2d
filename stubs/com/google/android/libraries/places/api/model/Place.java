// Stand-in for the Places SDK's Place: the details of one place, holding only the requested
// fields. Built by GeocoderPlacesClient from a geocoded android.location.Address.
package com.google.android.libraries.places.api.model;

import java.util.List;

public final class Place {
    public enum Field {
        ID,
        LAT_LNG,
        ADDRESS_COMPONENTS
    }

    private final String id;
    private final AddressComponents addressComponents;
    private final List<String> attributions;

    public Place(String id, AddressComponents addressComponents, List<String> attributions) {
        this.id = id;
        this.addressComponents = addressComponents;
        this.attributions = attributions;
    }

    public String getId() {
        return id;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }

    /** Third-party attributions to show with the place; null when there are none. */
    public List<String> getAttributions() {
        return attributions;
    }
}
