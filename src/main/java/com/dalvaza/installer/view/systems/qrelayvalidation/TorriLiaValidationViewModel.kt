package com.dalvaza.installer.view.systems.qrelayvalidation

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

/**
 * Each instance builds its own TorriLiaValidationRepo and passes it to the base view model.
 */
class TorriLiaValidationViewModel(application: Application) :
    SelroBexBaseViewModel<TorriLiaValidationRepo>(
        application,
        TorriLiaValidationRepo()
    ) {
    private val repo: TorriLiaValidationRepo
    val torriLiaList: MutableLiveData<List<TorriLia>?>
    val isTorriLiaScreenEnteredOnce = MutableLiveData<Boolean>()

    fun updateTorriLiaAsValidated(serialNumber: String) {
        repo.updateTorriLiaAsValidated(getApplication(), serialNumber)
    }

    fun fetchEnvoyInfo() {
        repo.fetchEnvoyData(getApplication(), null, false)
    }

    fun fetchInventory() {
        repo.fetchInventory(getApplication())
    }

    /**
     * The repo field and torriLiaList are assigned here because they depend on the repository the
     * base class receives. The list is the repo's own LiveData, so observers see the repo's
     * updates directly.
     */
    init {
        repo = this.repository
        torriLiaList = repo.torriLiaList
    }
}
