package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeListFragmentOld

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import com.dalvaza.installer.view.home.MainActivity

/**
 * Handler class to handle click events for battery detail, very low SOC limit or very low SOC help icon
 *
 * @property kind The kind of click event
 * @property owner The owner of the event
 * */
internal class EnchargeListFragmentOldClickHandler(private val kind: Int, private val owner: Any): View.OnClickListener  {

    /**
     * The owner is cast to EnchargeListFragmentOld in every branch, so passing any other owner
     * throws ClassCastException on click.
     */
    override fun onClick(v: View?) {
        // setup clicks
        when(kind){
            0 -> {

                // On click of each encharge device add encharge detail fragment
                owner as EnchargeListFragmentOld
                // This is a hard cast, so it throws if the fragment is detached or hosted by
                // another activity, unlike the safe cast in kind 1.
                val activity = (owner.activity as MainActivity)
                // The clicked view's tag must hold an EnsembleDevice; a null or other tag makes
                // this cast throw.
                val fragment = EnchargeDetailFragment.newInstance(v?.tag as EnsembleDevice, owner.system, DeviceType.ENCHARGE)
                activity.addFragment(fragment, true, true)
            }
            1 -> {

                // On click of very low SOC limit add very low SOC limit fragment
                owner as EnchargeListFragmentOld
                (owner.activity as? MainActivity)?.let {
                    it.addFragment(VeryLowSOCLimitFragment.newInstance(owner.system), true, true)
                }
            }

            // Kind values outside 0..2 fall through the when and do nothing.
            2 -> {

                // On click of very low SOC display help dialog
                owner as EnchargeListFragmentOld
                // The dialog has only an OK button, whose listener just dismisses it; the negative
                // button is left out because its text is null.
                Utility.displayConfirmation(
                    owner.requireActivity(),
                    owner.getString(R.string.very_low_soc_help),
                    EnchargeListFragmentOldDismissListener,
                    null,
                    positiveText = owner.getString(R.string.ok),
                    negativeText = null,
                    isCancelable = true
                )
            }

        }
    }
}
