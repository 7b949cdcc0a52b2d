/*
 * Loads the requested profile's ZalleRio record off the main thread, then copies its name and id
 * into the fragment and fills the etZalleRio field.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.view.custom.CustomEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class UpdateUiLambda(
    private val fragment: EditSystemDetailsFragment,
    private val system: EnSystem
) {
    /**
     * Returns once the UI coroutine is launched, not when it finishes, because the Main launch is
     * never joined.
     */
    suspend operator fun invoke() {
        // A null result sets all three fragment fields to null and leaves an empty label.
        val zalleRioDetail: ZalleRio? = withContext(Dispatchers.IO) {
            fetchZalleRioDetails(
                fragment, system.requestedProfile
            )
        }
        CoroutineScope(Dispatchers.Main).launch {
            fragment.currentZalleRio = zalleRioDetail?.name
            fragment.currentZalleRioUnique = zalleRioDetail?.id
            fragment.oldProfileId = zalleRioDetail?.id
            // requireView throws if the fragment's view is gone when this runs.
            fragment.requireView().findViewById<CustomEditText>(R.id.etZalleRio).setText(
                (zalleRioDetail?.get()?.profileNameWithVersion ?: "").let { profileNameWithVersion ->
                    // Without a context the fragment is detached, so a plain placeholder is shown
                    fragment.context?.let {
                        // An empty label and the literal text "null" both show not_available.
                        if (profileNameWithVersion == "null" || profileNameWithVersion == "") {
                            it.getString(R.string.not_available)
                        } else {
                            profileNameWithVersion
                        }
                    } ?: run { "NA" }
                })
        }
    }
}
