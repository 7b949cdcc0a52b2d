/*
 * Runnable that fits the fragment's map camera to a LatLngBounds, sized from the current width and
 * height of the mapView view.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.R
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLngBounds

class PlotPinOnMapRunnable(private val fragment: SystemsListFragment,
                           private val bounds: LatLngBounds,
                           private val padding: Int) : Runnable {
    override fun run() {
        // Sizes are read when run() executes, so the view must be laid out by then; requireView
        // throws if the fragment has no view.
        val width: Int = fragment.requireView().findViewById<MapView>(R.id.mapView).width
        val height: Int = fragment.requireView().findViewById<MapView>(R.id.mapView).height
        val cu: CameraUpdate = CameraUpdateFactory.newLatLngBoundsWithSize(bounds,
                width,
                height,
                padding)
        // Nothing moves while googleMap is null.
        fragment.googleMap?.moveCamera(cu)
    }
}
