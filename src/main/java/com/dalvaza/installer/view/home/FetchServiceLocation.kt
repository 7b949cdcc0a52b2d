/*
 * Requests a location through the service, and a null service skips the request.
 */
package com.dalvaza.installer.view.home

private suspend fun MainActivity.fetchServiceLocation() {
    mService?.getLocation(mLocationManager, null, locationListener)
}
