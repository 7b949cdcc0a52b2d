/*
 * Parses the JSON into a ZalleRio profile, then on the main thread stores its name and id on the
 * fragment and shows its versioned profile name in the etZalleRio field.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.view.custom.CustomEditText

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun applyZalleRio(fragment: EditSystemDetailsFragment, json: String) {
    val zalleRio = ServerHelper.gson.fromJson(json, GridProfilesResponse.ZalleRio::class.java)
    // Parsing runs on the caller's dispatcher, but the fragment state and the view must only be
    // touched on the main thread.
    withContext(Dispatchers.Main) {
        fragment.run {
            currentZalleRio = zalleRio.name
            currentZalleRioUnique = zalleRio.id
            requireView().findViewById<CustomEditText>(R.id.etZalleRio)
                .setText(zalleRio.profileNameWithVersion)
        }
    }
}
