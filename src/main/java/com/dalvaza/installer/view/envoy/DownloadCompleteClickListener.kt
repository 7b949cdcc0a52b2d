/*
 * Closes the dialog when a button is pressed. Only when the dialog's message equals the
 * download-complete string does it then check connectivity and start provisioning.
 */
package com.dalvaza.installer.view.envoy

import android.content.DialogInterface
import com.dalvaza.installer.R

class DownloadCompleteClickListener(private val outer: ActivityCreatedApplyLambda,private val message:String) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        if(message == outer.fragment.getString(R.string.download_complete)) {
            outer.fragment.checkConnectivityAndStartProvision()
        }
    }
}
