/*
 * Lets load-control screens delete devices, change the envoy a device is assigned to, check envoys
 * and fetch cart and pricing data, forwarding every call to QuaviLioRepo. None of the methods
 * return a result. Outcomes arrive through the repository's LiveData, which this class exposes as
 * the same objects, so screens observe them directly. Some calls pass the application context and
 * others pass the caller's context.
 */
package com.dalvaza.installer.view.systems.daltenor.quavilio

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.core.data.enstore.EnstorePurchase
import com.dalvaza.installer.core.data.enstore.EnstoreTransactionDetails
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Scanned
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

class LoadControlViewModel(application: Application) :
    SelroBexBaseViewModel<QuaviLioRepo>(application, QuaviLioRepo()) {

    /**
     * The same repository instance the base class was built with.
     */
    private val quaviLioRepo = repository

    /**
     * These are the repository's own LiveData references, so anything the repository posts reaches
     * observers of these fields.
     */
    val deviceDeletedError = quaviLioRepo.deviceDeletedError
    val deviceDeleted = quaviLioRepo.deviceDeleted

    val changeEnvoyLoadControlApiState = quaviLioRepo.changeEnvoyLoadControlApiState

    // Enstore Communication Start
    val carturl: MutableLiveData<String> = quaviLioRepo.carturl
    val pricing: MutableLiveData<Double> = quaviLioRepo.pricing

    fun deleteQuaviLio(serialNumber: String, system: EnSystem) {
        quaviLioRepo.deleteDevices(getApplication(), serialNumber, system)
    }

    fun deleteQuaviLioFromEnvoy(system: EnSystem, serialNumber: String) {
        quaviLioRepo.deleteQuaviLioFromEnvoy(getApplication(), system, serialNumber)
    }

    fun getQuaviLioCartURL(context: Context, system: EnSystem, data: EnstorePurchase?) {
        // Only the system's id is sent on; the rest of the system is not used.
        quaviLioRepo.getQuaviLioCartURL(context, system.systemId, data)
    }

    fun getpricing(context: Context) {
        quaviLioRepo.getpricing(context)
    }

    fun sendtransactiondetails(
        context: Context,
        details: EnstoreTransactionDetails
    ) {
        quaviLioRepo.sendtransactiondetails(
            context,
            false,
            details
        )
    }

    fun updateEnvoySelection(context: Context, loadControl: Scanned, newEnvoySN: String?) {
        quaviLioRepo.updateEnvoySelection(context, loadControl, newEnvoySN)
    }

    fun checkSelroBex(envoys: List<Envoy>?) {
        // A null list stays null; otherwise the repository receives a mutable copy, not the
        // caller's list.
        quaviLioRepo.checkSelrobex(getApplication(), envoys?.toMutableList())
    }

    fun fetchEnvoyData() {
        quaviLioRepo.fetchEnvoyData(getApplication())
    }
}
