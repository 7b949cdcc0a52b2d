/*
 * Holds a context, dialog, confirmation listener, two strings and a reference holder, and forwards
 * them to the certification dialog-shown handler when the dialog appears.
 */
package app.dialog.listeners

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import kotlin.jvm.internal.Ref

class CertificationShowListener(
    val objectOne: Context,
    val objectTwo: AlertDialog,
    val objectThree: EnsembleCertificateVerification.CertificationConfirmationListener,
    val objectFour: String,
    val objectFive: String,
    val objectSix: Ref.ObjectRef<*>
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // Passes both the captured AlertDialog and the nullable DialogInterface supplied at show
        // time, unchanged. The two Strings again go in objectFour, objectFive order.
        EnsembleCertificateVerification.onCertificationDialogShown(
            objectTwo,
            objectSix,
            objectOne,
            objectFour,
            objectFive,
            objectThree,
            dialog
        )
    }

}
