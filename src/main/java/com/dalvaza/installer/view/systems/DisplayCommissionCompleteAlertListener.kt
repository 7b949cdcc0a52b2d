package com.dalvaza.installer.view.systems

import android.content.DialogInterface

//No-op click listener for the commission complete alert
    object DisplayCommissionCompleteAlertListener : DialogInterface.OnClickListener {
        /**
         * Does nothing: the dialog is dismissed with no further action.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }
