/*
 * Handles a tap on the system status entry. Without an envoy list it shows an error toast. With
 * fewer than two envoys it opens SelroBexFragment directly. Otherwise it builds the envoy status
 * list on the IO dispatcher and opens EnvoyListFragment through the caller's scope on the main
 * dispatcher.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyListFragment
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private suspend fun SystemStatusFragment.onSystemStatusClick(scope: CoroutineScope) {
    // Only a null system or a null envoy list leads to the toast; an empty list has size 0 and
    // takes the fewer-than-two path below.
    val size = (viewModel.systemData.value as EnSystem?)?.envoys?.size
        ?: run {
            Utility.showToast(context, getString(R.string.no_envoy_added_error_message))
            return
        }

    val envoySize = (viewModel.systemData.value as EnSystem?)?.envoys?.size!!
    if (envoySize < 2) {
        val main = activity as MainActivity
        main.addFragment(
            SelroBexFragment.newInstance(
                viewModel.systemData.value as EnSystem?,
                false,
                this
            ),
            true,
            true
        )
        return
    }

    if (activity !is MainActivity) return
    if (context == null) return

    // Build the envoy status list off the main thread, then show it on the main thread
    val envoyStatusArrayList = withContext(Dispatchers.IO) {
        prepareEnvoyStatusArrayList()
    }

    scope.launch(Dispatchers.Main) {
        // The activity is checked again because the fragment may have detached while the IO work
        // ran.
        val main = activity as? MainActivity ?: return@launch
        main.addFragment(
            EnvoyListFragment.newInstance(
                viewModel.systemData.value as EnSystem?,
                envoyStatusArrayList,
                isConnectedEnvoyEnvoyR,
                false,
                this@onSystemStatusClick
            ),
            true,
            true
        )
    }
}
