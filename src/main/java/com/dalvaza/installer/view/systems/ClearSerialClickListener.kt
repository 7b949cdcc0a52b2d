/*
 * Confirms clearing one serial row, whose index comes from the tag of the view passed in. If the
 * row holds a serial that was scanned, the serial is removed from the shared scannedMicrosIQ7GMap
 * and from the saved QR part numbers. The row is then set to null and the list is redrawn. Finally
 * the fragment rechecks the done button and scan completion. Rows with an empty or null serial are
 * left alone.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.service.SiteDataManager
import timber.log.Timber

internal class ClearSerialClickListener( private val outer: AddDeviceSerialNumbersOnViewCreated1,
                                         private val view: View) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The tag must be an Int set when the row was bound; otherwise the cast throws.
        val position: Int = view.tag as Int
        if (!TextUtils.isEmpty(outer.outer.dataSet[position]?.serialNumber)) {
            if (SiteDataManager.getInstance().scannedMicrosIQ7GMap
                    .containsKey(
                        outer.outer.dataSet[position]?.serialNumber
                    )
            ) {
                Timber.i("Clear [clicked] to remove Scanned serial number ")
                SiteDataManager.getInstance()
                    .scannedMicrosIQ7GMap.remove(outer.outer.dataSet[position]?.serialNumber)
                val preferenceManager = PreferencesManager.getInstance(outer.outer.context)
                preferenceManager?.deleteQRCodePartNumbers(outer.outer.dataSet[position]?.serialNumber)
            }
            // The row is nulled only after the lookups above, since those lookups read its serial.
            outer.outer.dataSet[position] = null
            outer.outer.requireView().findViewById<RecyclerView>(R.id.deviceList)
                .adapter?.notifyItemChanged(position)
            // This also refreshes position dataSet.size, one past the last data row.
            outer.outer.requireView().findViewById<RecyclerView>(R.id.deviceList)
                .adapter?.notifyItemChanged(outer.outer.dataSet.size)
            // Both checks run after the row is nulled, so they see it as empty.
            outer.outer.checkDoneButtonStatus()
            outer.outer.verifyScanComplete()
            Timber.i("scannedMicrosIQ7GMap size %s",SiteDataManager.getInstance().scannedMicrosIQ7GMap.size)
        }
    }
}
