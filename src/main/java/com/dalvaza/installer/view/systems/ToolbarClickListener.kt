/*
 * Handles toolbar clicks for PVOversubscriptionDetailFragment. BACK forwards to the host
 * activity's back press, and EDIT opens a PVOversubscriptionFragment carrying the detail screen's
 * settings and system.
 */
package com.dalvaza.installer.view.systems

import android.view.View
import com.dalvaza.installer.view.home.MainActivity

// first selects the toolbar action, second is the PVOversubscriptionDetailFragment it acts on
class ToolbarClickListener(second: Int, third: Any?) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (first) {
            BACK -> {
            (second as PVOversubscriptionDetailFragment).activity?.onBackPressed()
            }
            EDIT->{
                (second as PVOversubscriptionDetailFragment).activity?.let {
                    // EDIT does nothing unless the host activity is MainActivity.
                    if (it is MainActivity) {
                        val fragment = PVOversubscriptionFragment()
                        fragment.pcsSettingData = (second as PVOversubscriptionDetailFragment).pcsSettingData
                        fragment.system = (second as PVOversubscriptionDetailFragment).system
                        it.addFragment(fragment, true, true, MainActivity.Tab.HOME)
                    }
                }

            }
        }

    }

    /**
     * These properties rename the constructor parameters, so inside onClick, first is the action
     * and second is the target fragment; they are set at construction, before any click.
     */
    private val first = second
    private val second = third;


    companion object{
        const val BACK = 0x0;
        const val EDIT = 0x1;
    }
}
