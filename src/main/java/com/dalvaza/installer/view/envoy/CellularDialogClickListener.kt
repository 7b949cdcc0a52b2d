package com.dalvaza.installer.view.envoy

import android.view.View

/**
 *  Click listener of the cellular dialog's positive button
 */
class CellularDialogClickListener(private val listener: CellularDialogShowListener) : View.OnClickListener {
    /**
     * The shared listener's callback is delegated so that onShow and the click use the same
     * lambda.
     */
    override fun onClick(v: View) {
        listener.clickListener.invoke(v)
    }
}
