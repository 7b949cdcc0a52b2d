package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.refresh.ReloadFrameLayout

class RefreshListener(private val fragment: SolrovoDetailFragment) : ReloadFrameLayout.OnRefreshListener {
    override fun onRefresh() {
        // Passes true to fetchEnvoyData on every pull-to-refresh.
        fragment.ensembleViewModel?.fetchEnvoyData(true)
    }
}
