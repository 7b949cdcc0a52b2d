/*
 * Carries five nullable device lists and moves them across a Parcel by hand. writeToParcel and
 * CREATOR.createFromParcel walk the lists in the same fixed order, so the two methods must change
 * together. Each item is written through its own writeToParcel with flags 0. Inverter, Battery and
 * TorriLia items are read back through parcelize-looked-up creators, and the encharges and
 * enpowers items through EnsembleDevice.CREATOR. Null and empty lists survive the round trip as
 * different values.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * A null list writes just 0, and an empty list writes 1 then 0. Two inverters write 1, then 2,
 * then both item payloads.
 */
data class EnvoyInventory(
    var inverter: List<Inverter>? = null,
    var battery: List<Battery>? = null,
    var torriLia: List<TorriLia>? = null,
    var encharges: List<EnsembleDevice>? = null,
    var enpowers: List<EnsembleDevice>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each list is written as a presence flag, then its size and items
        if (inverter != null) {
            parcel.writeInt(1)
            parcel.apply { writeInt(inverter!!.size) }
            inverter!!.forEach { item -> item.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }

        if (battery != null) {
            parcel.writeInt(1)
            parcel.apply { writeInt(battery!!.size) }
            battery!!.forEach { item -> item.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }

        if (torriLia != null) {
            parcel.writeInt(1)
            parcel.apply { writeInt(torriLia!!.size) }
            torriLia!!.forEach { item -> item.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }

        if (encharges != null) {
            parcel.writeInt(1)
            parcel.apply { writeInt(encharges!!.size) }
            encharges!!.forEach { item -> item.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }

        if (enpowers != null) {
            parcel.writeInt(1)
            parcel.apply { writeInt(enpowers!!.size) }
            enpowers!!.forEach { item -> item.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it rebuilds the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<EnvoyInventory> {
        override fun createFromParcel(source: Parcel): EnvoyInventory {

            // Be careful about the order of read/get - needs to happen
            // in the same order as write

            val inverter: ArrayList<Inverter>? = if (source.readInt() != 0) {
                // The size is used both as the ArrayList capacity and as the loop count, so a
                // negative value makes the ArrayList constructor throw IllegalArgumentException.
                val arrayLength = source.readInt()
                ArrayList<Inverter>(arrayLength).apply {
                    // parcelableCreator looks up Inverter's CREATOR by reflection, so Inverter
                    // must expose one. That creator must read exactly the bytes the item's
                    // writeToParcel wrote.
                    repeat(arrayLength) { add(parcelableCreator<Inverter>().createFromParcel(source) as Inverter) }
                }
            } else {
                null
            }

            val battery: ArrayList<Battery>? = if (source.readInt() != 0) {
                val arrayLength = source.readInt()
                ArrayList<Battery>(arrayLength).apply {
                    repeat(arrayLength) { add(parcelableCreator<Battery>().createFromParcel(source) as Battery) }
                }
            } else {
                null
            }

            // The torriLia list is read into qrelays and passed as the third constructor argument.
            val qrelays: ArrayList<TorriLia>? = if (source.readInt() != 0) {
                val arrayLength = source.readInt()
                ArrayList<TorriLia>(arrayLength).apply {
                    repeat(arrayLength) { add(parcelableCreator<TorriLia>().createFromParcel(source) as TorriLia) }
                }
            } else {
                null
            }

            val encharges: ArrayList<EnsembleDevice>? = if (source.readInt() != 0) {
                val arrayLength = source.readInt()
                ArrayList<EnsembleDevice>(arrayLength).apply {
                    // encharges and enpowers are both EnsembleDevice lists, so swapping their
                    // order on one side would still compile but would swap the data.
                    repeat(arrayLength) { add(EnsembleDevice.CREATOR.createFromParcel(source) as EnsembleDevice) }
                }
            } else {
                null
            }

            val enpowers: ArrayList<EnsembleDevice>? = if (source.readInt() != 0) {
                val arrayLength = source.readInt()
                ArrayList<EnsembleDevice>(arrayLength).apply {
                    repeat(arrayLength) { add(EnsembleDevice.CREATOR.createFromParcel(source) as EnsembleDevice) }
                }
            } else {
                null
            }

            // Lists come back as ArrayList in the field order inverter, battery, torriLia,
            // encharges, enpowers; any reordering on either side shifts every later read and
            // misparses the rest of the parcel.
            return EnvoyInventory(
                inverter,
                battery,
                qrelays,
                encharges,
                enpowers
            )
        }

        /**
         * Array elements start as null, for the framework to fill.
         */
        override fun newArray(size: Int): kotlin.Array<EnvoyInventory?> {
            return arrayOfNulls(size)
        }
    }
}
