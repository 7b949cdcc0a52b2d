/*
 * Forwards a fragment, context, reference holder, list and picker binding, plus the clicked view,
 * to the certified-crew picked handler.
 */
package app.dialog.listeners

import android.content.Context
import android.view.View
import com.dalvaza.installer.databinding.DialogCertifiedCrewPickerBinding
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.view.base.BaseFragment
import kotlin.jvm.internal.Ref

class CertifiedCrewClickListener(
    val objectOne: BaseFragment,
    val objectTwo: Context,
    val objectThree: Ref.ObjectRef<*>,
    objectFour: ArrayList<*>,
    val objectFive: DialogCertifiedCrewPickerBinding
) : View.OnClickListener {

    /**
     * Stores the same ArrayList object under a read-only List type rather than a copy, so changes
     * made through the original list are seen at click time.
     */
    val objectFour: List<*> = objectFour

    override fun onClick(view: View) {
        EnsembleCertificateVerification.onCertifiedCrewPicked(
            objectOne,
            objectTwo,
            objectThree,
            objectFour,
            objectFive,
            view
        )
    }

}
