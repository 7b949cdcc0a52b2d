package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.refresh.ReloadFrameLayout

class RefreshListener(private val fragment: EnchargeDetailFragment) : ReloadFrameLayout.OnRefreshListener {
    override fun onRefresh() {
        // The true argument marks this fetch as started by the user's pull.
        fragment.ensembleViewModel?.fetchEnvoyData(true)
    }
}
