/*
 * Holds a context, dialog, confirmation listener, two strings and a reference holder, and passes
 * them with the clicked view to the certification-confirm handler.
 */
package app.dialog.listeners

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import kotlin.jvm.internal.Ref

class CertificationClickListener(
    val objectOne: Context,
    val objectTwo: AlertDialog,
    val objectThree: EnsembleCertificateVerification.CertificationConfirmationListener,
    val objectFour: String,
    val objectFive: String,
    val objectSix: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The arguments go in a different order from the fields, and objectFour and objectFive are
        // both String, so swapping them would still compile.
        EnsembleCertificateVerification.onCertificationConfirmClick(
            objectSix,
            objectOne,
            objectTwo,
            objectFour,
            objectFive,
            objectThree,
            v
        )
    }
}
