package com.dalvaza.installer.view.detail

import android.view.View

class NavigationBackClickListener(private val fragment: AcBatteryDetailFragment) : View.OnClickListener {
    /**
     * The toolbar back arrow behaves like the system back press.
     */
    override fun onClick(v: View?) {
        fragment.activity?.onBackPressed()
        Unit
    }

}
