/*
 * Holds the device lists an envoy reports, grouped by kind; each list is nullable and defaults to
 * null, so a kind never filled stays distinct from an empty list.
 */
package com.dalvaza.installer.model.data.system

import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.TorriLia
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel code from these constructor properties, so every element type
 * must itself be parcelable.
 */
@Parcelize
@StabilityInferred(parameters = 0)
data class EnvoyInventory(
    var inverter: List<Inverter>? = null,
    var battery: List<Battery>? = null,
    var torriLia: List<TorriLia>? = null,
    var encharges: List<EnsembleDevice>? = null,
    var enpowers: List<EnsembleDevice>? = null,
) : Parcelable
