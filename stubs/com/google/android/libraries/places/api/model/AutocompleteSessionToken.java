// Stand-in for the Places SDK's AutocompleteSessionToken: an opaque id grouping a user's queries.
// The Geocoder-backed stand-in client does not bill sessions, so it only carries the id.
package com.google.android.libraries.places.api.model;

import java.util.UUID;

public final class AutocompleteSessionToken {
    private final String id;

    private AutocompleteSessionToken(String id) {
        this.id = id;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID().toString());
    }

    @Override
    public String toString() {
        return id;
    }
}
