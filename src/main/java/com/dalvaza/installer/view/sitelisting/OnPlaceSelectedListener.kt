/*
 * A single-method callback, usable as a lambda, that receives a chosen Place.
 */
package com.dalvaza.installer.view.sitelisting

import com.dalvaza.installer.model.data.Place

fun interface OnPlaceSelectedListener {
    fun onPlaceSelected(place: Place)
}
