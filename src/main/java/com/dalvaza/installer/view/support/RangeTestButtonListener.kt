/*
 * Click handler whose type, fixed at construction, selects the action on a RangeTestFragment. Type
 * 0 navigates back and then resets the view model. Type 1 shows a loading progress bar and then
 * rescans devices. Any other type throws NullPointerException on click.
 */
package com.dalvaza.installer.view.support

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import timber.log.Timber
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

// type 0 handles the back button, type 1 the refresh button
class RangeTestButtonListener(private val type:Int, private val target: Any):View.OnClickListener{
    override fun onClick(button: View?) {
        when(type){
            0->{
                (target as RangeTestFragment).activity?.onBackPressed()
                // target is already smart-cast to RangeTestFragment here, and the reset runs only
                // after back navigation has been requested.
                target.viewModel.reset()
            }
            1->{
                Timber.i("Range Test Screen Refreshed")
                val activity = target as RangeTestFragment
                // The progress bar is put up before verifyAndScanDevices starts.
                Utility.showProgBar(activity.requireActivity(), activity.getString(R.string.loading))
                target.verifyAndScanDevices()
            }else-> throw NullPointerException()
        }
    }
}
