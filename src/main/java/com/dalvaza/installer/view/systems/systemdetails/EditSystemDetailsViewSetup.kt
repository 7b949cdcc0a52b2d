/*
 * Runs the edit screen's setup in a fixed order: defaults and user action listeners first, then
 * the details request, the grid connection type fetch and observing the response.
 */
package com.dalvaza.installer.view.systems.systemdetails

import android.view.View

class EditSystemDetailsViewSetup(
    private val fragment: EditSystemDetailsFragment,
    private val view: View
) {
    fun execute() {
        fragment.setUpDefaults(view)
        fragment.setUpUserActionListeners()
        fragment.requestEditSystemDetailsData()
        fragment.fetchGridConnectionTypeList()
        fragment.observeEditSystemDetailsResponse()
    }
}
