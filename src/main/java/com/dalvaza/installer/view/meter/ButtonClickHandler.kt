/*
 * Routes clicks from the total home load dialog's buttons to one of three actions chosen by type.
 * The tag must be a TotalHomeLoadDialogFragment, or the cast throws.
 */
package com.dalvaza.installer.view.meter

import android.view.View

class ButtonClickHandler(private val type:ButtonHandlerType, private val tag:Any): View.OnClickListener {
    override fun onClick(v: View) {
        when(type){
            ButtonHandlerType.CANCEL -> {
                (tag as TotalHomeLoadDialogFragment).buttonClickListener?.onNegativeButtonClicked()
                tag.dismiss()
            }
            ButtonHandlerType.CONTINUE -> {
                tag as TotalHomeLoadDialogFragment
                // Passes the active power of the latest reading, or null if no reading has arrived
                // yet. The dialog then closes.
                tag.buttonClickListener?.onPositiveButtonClicked(tag.consumptionMeterConfigViewModel?.currentMeterReading?.value?.activePower)
                tag.dismiss()
            }
            ButtonHandlerType.RELOAD -> {
                tag as TotalHomeLoadDialogFragment
                // Only refetches the meters; the dialog stays open.
                tag.consumptionMeterConfigViewModel?.getMeters(true)
            }
        }
    }
}

enum class ButtonHandlerType {
    CONTINUE,
    CANCEL,
    RELOAD
}
