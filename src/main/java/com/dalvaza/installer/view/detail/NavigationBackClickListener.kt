/*
 * Handles toolbar back clicks for the AC battery and microinverter detail fragments by forwarding
 * each click to the host activity's back press; nothing happens while the fragment has no
 * activity.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterDetailFragment
import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment
import android.view.View

class NavigationBackClickListener(private val fragment: AcBatteryDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.activity?.onBackPressed()
        Unit
    }

}

internal class MicroInverterNavigationBackClickListener(
    private val detail: MicroInverterDetailFragment,
    title: String?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        detail.activity?.onBackPressed()
    }
}
