package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.service.SiteDataManager

class FetchGeneratorDataCallback(
    private val repo: SelroBexBaseRepo,
    private val statusListener: SelroBexBaseRepo.StatusListener?
): NetworkUtility.NetworkCallBack {

    override fun onComplete(success: Boolean) {
        val site = SiteDataManager.getInstance().site
        // A generator counts as detected only when the cached config carries a manufacturer; a
        // missing config gives false.
        site?.generatorDetectedAPMode =
            repo.genConfigForDetection?.value?.manufacturer != null

        val sys = repo.systemData.value
        // Copied from the site after it is set, so both hold the same value; with no site loaded
        // this becomes null.
        sys?.generatorDetectedAPMode =
            SiteDataManager.getInstance().site?.generatorDetectedAPMode
        statusListener?.onComplete(success)
    }
}
