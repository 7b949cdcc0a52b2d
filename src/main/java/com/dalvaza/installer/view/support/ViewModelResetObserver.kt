/*
 * Observes a Boolean flag; on true it resets the range-test view model and then asks the
 * fragment's activity to go back, and false does nothing.
 */
package com.dalvaza.installer.view.support

import androidx.lifecycle.Observer
import com.dalvaza.installer.viewmodel.RangeTestViewModel
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

class ViewModelResetObserver(private val viewModel: RangeTestViewModel, private val fragment: RangeTestFragment) :
    Observer<Boolean> {
    override fun onChanged(isBack: Boolean) {
        if(isBack!!) {
            viewModel.reset()
            // When the fragment is detached, activity is null and only the reset takes place.
            fragment.activity?.onBackPressed()
        }
    }
}
