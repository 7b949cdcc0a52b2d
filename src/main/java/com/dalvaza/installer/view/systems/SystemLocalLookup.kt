/*
 * Loads a system by id through the fragment's view model, passing the app's database helper, or
 * null when the activity or ITKApplication is unavailable.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.model.data.EnSystem

suspend fun loadSystemLocally(fragment: SystemStatusFragment, sysId: Long): EnSystem? {
    return fragment.viewModel.getSystemLocally(sysId, (fragment.activity?.application as? ITKApplication)?.databaseHelper)
}
