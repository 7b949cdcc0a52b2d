/*
 * Pairs a plain SelroBexBaseRepo with the base view model and exposes it as baseRepo for direct
 * use.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

class SolrovoMIDViewModel(application: Application) :
    SelroBexBaseViewModel<SelroBexBaseRepo>(
        application,
        SelroBexBaseRepo()
    ) {
    val repo get() = repository

    val baseRepo: SelroBexBaseRepo = repo
}
