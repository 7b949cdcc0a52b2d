package com.dalvaza.installer.view.systems.selrobex

import android.content.Context
import com.dalvaza.installer.view.systems.SelroBexBaseRepo

/**
 * Once the gateway status has been fetched, reads its connections (Ethernet, Wi-Fi, cellular)
 * into [repo], passes the result on to [statusListener] and clears the loader it showed.
 */
class EnvoyStatusListener(
    private val statusListener: SelroBexBaseRepo.StatusListener?,
    private val repo: SelroBexRepo,
    private val context: Context,
    private val showLoader: Boolean,
) : SelroBexBaseRepo.StatusListener {
    override fun onComplete(success: Boolean) {
        repo.envoyStatus.value?.let { repo.getConnections(context, it) }
        statusListener?.onComplete(success)
        if (showLoader) repo.setLoading()
    }
}
