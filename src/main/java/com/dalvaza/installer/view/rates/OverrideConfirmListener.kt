/*
 * On confirmation, opens a RatesFragment for the tariff fragment's current system. The system is
 * passed both as the EN_SYSTEM argument and as a field, and the fragment is added through
 * MainActivity.addFragment.
 */
package com.dalvaza.installer.view.rates

import android.content.DialogInterface
import android.os.Bundle

import com.dalvaza.installer.view.home.MainActivity

internal class OverrideConfirmListener(tariffFragment: TariffAndStorageFragment) : DialogInterface.OnClickListener  {

    val tariffFragment = tariffFragment
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The cast throws if the host is not a MainActivity or the fragment has no activity.
        val activity = tariffFragment.activity as MainActivity
        activity.let {mainActivity ->
            val fragment = RatesFragment()
            val currentSystem = tariffFragment.currentSystem
            fragment.arguments = Bundle().also {
                it.putParcelable("EN_SYSTEM",currentSystem)
            }
            fragment.currentSystem = currentSystem
            mainActivity.addFragment(fragment, true, true)
        }
    }
}
