/*
 * Counts and classifies Load Control Kits on a site. Scanned kits are filtered by their
 * offline-deletion mark. A purchase that has not failed adds a fixed two to the counts. The
 * ordered list decides the device state.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.QuaviLio
import com.dalvaza.installer.model.data.devices.Scanned
import com.dalvaza.installer.utils.service.SiteDataManager

/**
 *  Utility functions related to Load Control Kits
 */
object LoadControlUtils {
    /**
     * Returns list of Kits not removed or deleted
     */
    fun filterDeletedLoadControlKits(system: EnSystem?): List<Scanned>? {
        // Keeps kits whose deletedOfflineFrom is null or not positive; returns null when the
        // system has no kit data.
        return system?.quaviLio?.scanned?.filter { lck ->
            (lck.deletedOfflineFrom ?: 0L) <= 0L
        }
    }

    /**
     * Returns list of scanned and ordered Load Control Kits on site
     */
    fun getQuaviLioList(): ArrayList<Device> {
        // Reads the site from SiteDataManager; non-deleted scanned kits come first, then ordered
        // ones, and the list is empty when neither exists.
        val deviceList = arrayListOf<Device>()
        val scannedList = filterDeletedLoadControlKits(SiteDataManager.getInstance().site)
        val lckList = SiteDataManager.getInstance().site?.quaviLio?.ordered
        scannedList?.forEach {
            deviceList.add(it)
        }
        lckList?.forEach {
            deviceList.add(it)
        }
        return deviceList
    }

    fun getActiveLoadControlKits(system: EnSystem?): Int {
        // Example: three scanned kits with one deleted and a purchase not failed gives 2 + 2 = 4.
        return (filterDeletedLoadControlKits(system)?.size
            ?: 0) + if (system?.quaviLio?.isQuaviLioPurchaseNotFailed() == true) 2 else 0
    }

    fun isQuaviLioPresent(system: EnSystem?): Boolean {
       return ( system?.quaviLio?.isQuaviLioPurchaseNotFailed() ?: false ) || ((system?.quaviLio?.scanned?.size ?: 0) > 0)
    }

    fun getQuaviLioPresentCount(system: EnSystem?): Int {
        return getQuaviLioPresentCount(system?.quaviLio)
    }
    fun getQuaviLioPresentCount(quaviLio: QuaviLio?): Int {
        // Unlike getActiveLoadControlKits, this also counts deleted scanned kits.
        return ((quaviLio?.scanned?.size)  ?: 0) + if (quaviLio?.isQuaviLioPurchaseNotFailed() == true) 2 else 0
    }

    fun getQuaviLioPresentCountPurchaseSuccess(quaviLio: QuaviLio?): Int {
        return ((quaviLio?.scanned?.size)  ?: 0) + if (quaviLio?.isQuaviLioPurchaseSuccess() == true) 2 else 0
    }

    fun getDeviceStateForLoadControlKits(system:EnSystem,maximizedCount:Int): State {
        // With no ordered kits, the state is COMPLETE only when maximizedCount equals the normal
        // count; otherwise only a first ordered entry with status failure makes it INCOMPLETE.
        return if (system.quaviLio?.ordered?.size ?:0 == 0){
            if (maximizedCount == system.loadControlKitsNormalCount) {
                State.COMPLETE
            } else {
                State.INCOMPLETE
            }
        }else if (system.quaviLio?.ordered?.get(0)?.status.equals("failure")
        ){
            State.INCOMPLETE
        }else{
            State.COMPLETE
        }
    }

    /**
     * Reads values by position, not by key, so path?status=success&order=42 gives (success, 42);
     * the URL needs a query with at least two key=value pairs.
     */
    fun getStatusandOrderIdfromURL(url: String?): Pair<String?,String?> {
        if (url==null){
            return Pair(null,null)
        }
        // Split the query part of the URL using "?" as a delimiter
        val queryParameters = url.split("?")[1].split("&")

        // The first parameter holds the status, the second one the order id
        val status: String? = queryParameters[0].split("=")[1]
        val orderId: String? = queryParameters[1].split("=")[1]

        return Pair(status,orderId)
    }
}
