/*
 * Routes a view click to one of five handlers chosen by case, with four untyped slots that are
 * cast to that handler's parameter types at click time. The secondary constructor is the typed way
 * to build the envoy-selector variant. It fixes case 2 and puts each argument in the slot that
 * branch reads, so callers cannot mismatch case and contents there.
 */
package app.dialog.listeners

import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dalvaza.installer.databinding.ItemViewGatewayOptionsBinding
import com.dalvaza.installer.databinding.LayoutSetWifiApModeBinding
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.custom.BottomConnectOtherNetworkSheet
import com.dalvaza.installer.view.custom.SelectEnsembleEnvoyDialog
import com.dalvaza.installer.view.systems.daltenor.envoy.ChangeIQGatewayAdapter
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import kotlin.jvm.internal.Ref

/** Forwards a click to the handler selected by [case], passing the captured objects along. */
class OptionClickListener(
    val objectOne: Any?,
    val objectTwo: Any?,
    val objectThree: Any?,
    val objectFour: Any?,
    val case: Int
) : View.OnClickListener{

    /**
     * For example, OptionClickListener(dialog, envoyRef, optionRef, row) stores row in objectOne
     * and dialog in objectTwo. The case 2 branch then passes them back as dialog, envoyRef,
     * optionRef, row, followed by the clicked view.
     */
    constructor(
        selectEnsembleEnvoyDialog: SelectEnsembleEnvoyDialog,
        selectedEnvoy: Ref.ObjectRef<*>,
        selectedOptionView: Ref.ObjectRef<*>,
        view: View
    ) : this(case = 2, objectOne = view, objectTwo = selectEnsembleEnvoyDialog, objectThree = selectedEnvoy, objectFour = selectedOptionView)


    override fun onClick(view: View) {
        when (case) {
            // Cases 0 and 1 share the slot shape View, AlertDialog, listener, Fragment and differ
            // only in the listener interface objectThree must implement. The AlertDialog here is
            // the androidx appcompat class.
            0 -> DialogUtils.onThirdPartyNonDalvazaDialogClick(
                objectOne as View,
                objectTwo as AlertDialog,
                objectThree as DialogUtils.ThirdPartyNonDalvazaDialogListener,
                objectFour as Fragment,
                view
            )

            1 -> DialogUtils.onSheddingTypeDialogClick(
                objectOne as View,
                objectTwo as AlertDialog,
                objectThree as DialogUtils.SheddingTypeDialogListener,
                objectFour as Fragment,
                view
            )

            2 -> SelectEnsembleEnvoyDialog.onEnvoySelectorClick(
                objectTwo as SelectEnsembleEnvoyDialog,
                objectThree as Ref.ObjectRef<*>,
                objectFour as Ref.ObjectRef<*>,
                objectOne as View,
                view
            )

            // Function2<*, *, *> is checked only as a two-argument function; its parameter and
            // return types are not verified.
            3 -> ChangeIQGatewayAdapter.ChangeIQGatewayDataHolder.onOptionClicked(
                objectOne as CheckBox,
                objectTwo as Function2<*, *, *>,
                objectThree as ChangeIQGatewayAdapter.ChangeIQGatewayDataHolder,
                objectFour as ItemViewGatewayOptionsBinding,
                view
            )

            else -> SelroBexFragment.onConnectOtherNetworkClick(
                objectOne as SelroBexFragment,
                objectTwo as LayoutSetWifiApModeBinding,
                objectThree as BottomConnectOtherNetworkSheet.WifiListOptionSelectedListener,
                objectFour as BottomConnectOtherNetworkSheet.WifiConnectClickListener,
                view
            )
        }
    }

}
