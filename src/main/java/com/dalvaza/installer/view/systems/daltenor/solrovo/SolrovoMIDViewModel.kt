package com.dalvaza.installer.view.systems.daltenor.solrovo

import android.app.Application
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

/**
 * View model that requests the manual override status for one Solrovo using the shared
 * connectivity repository.
 */
class SolrovoMIDViewModel(application: Application): SelroBexBaseViewModel<SelroBexBaseRepo>(application, SelroBexBaseRepo()) {

    private val baseRepo = getRepository()

    fun getSolrovoManualOverrideStatus(solrovoSn: String?){
        // A null serial is passed through unchanged.
        baseRepo.getManualOverrideStatus(getApplication(), sn = solrovoSn)
    }
}
