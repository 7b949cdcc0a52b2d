/*
 * Pull-to-refresh listeners for the Encharge and Solrovo detail screens. Each swipe calls
 * fetchEnvoyData(true) on the fragment's ensemble view model, and nothing happens while that model
 * is null.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

class RefreshListener(private val fragment: EnchargeDetailFragment) : ReloadFrameLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.ensembleViewModel?.fetchEnvoyData(true)
    }
}

class SolrovoRefreshListener(private val fragment: SolrovoDetailFragment) : ReloadFrameLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.ensembleViewModel?.fetchEnvoyData(true)
    }
}
