package com.dalvaza.installer.view.systems

import android.view.View

/**
 * Click listener that fetches the system status again.
 */
internal class SystemStatusFetchClickListener(
    private val outer: SystemStatusOnActivityCreated8
) : View.OnClickListener {
    override fun onClick(ignored: View?) {
        // Passing true requests a fresh fetch of the system status.
        outer.fragment.fetchSystemStatus(true)
    }
}
