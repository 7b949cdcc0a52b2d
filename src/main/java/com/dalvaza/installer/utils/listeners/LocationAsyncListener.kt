/*
 * Callback for an asynchronous location lookup. It delivers the location, the matching addresses
 * or an error text, and each of these may be null.
 */
package com.dalvaza.installer.utils.listeners

import android.location.Address
import android.location.Location

interface LocationAsyncListener {
    fun onLocationFetchComplete(
        currentLocation: Location?,
        addresses: List<Address>?,
        error: String?
    )
}
