package com.dalvaza.installer.view.systems.livestatus

import android.content.Context

import com.dalvaza.installer.model.data.envoy.EnsembleInventory

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope

//returns the List of Ensemble Inventory reported to the repo's callback
suspend fun CoroutineScope.fetchEnsembleInventory(viewModel: LiveStatusRepo, context: Context): List<EnsembleInventory>? =
    suspendCoroutine { continuation ->
        viewModel.getEnsembleInventory(context, EnsembleInventoryCallback(this,continuation))
    }
