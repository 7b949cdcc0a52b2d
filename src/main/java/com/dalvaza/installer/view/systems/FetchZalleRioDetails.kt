/*
 * Looks up a stored ZalleRio profile by id through the application's database helper, returning
 * null when no id is given, when the fragment has no activity, or when the application is not an
 * ITKApplication.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio

suspend fun fetchZalleRioDetails(
    fragment: EditSystemDetailsFragment, requestedProfile: String?
): ZalleRio? {
    if (requestedProfile != null) {
        return (fragment.activity?.application as? ITKApplication)?.databaseHelper?.let {
                (it.zalleRioDao().getZalleRioById(requestedProfile))
            }
    } else {
        return null
    }
}
