/*
 * Routes a RadioGroup's checked-change event to one of three handlers, picked by the constructor's
 * case. The two untyped slots are cast to that handler's types only when the selection changes.
 */
package app.dialog.listeners

import android.view.View
import android.widget.RadioGroup
import com.dalvaza.installer.databinding.ViewObteRenLoadSheddingBinding
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterFourFragment
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenSheddingConfigurationFragment
import kotlin.jvm.internal.Ref

/** Forwards a radio selection change to the handler selected by [case]. */
class CheckedChangeRouter(
    val objectOne: Any?,
    val objectTwo: Any?,
    val case: Int
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Only 0 and 1 are matched explicitly, so any other value, such as 2 or -1, reaches the
        // load-shedding branch.
        when (case) {
            // A slot whose object does not match the branch's cast, or is null, fails with an
            // exception here, not at construction.
            0 -> DialogUtils.onDialogOptionChecked(
                objectOne as View,
                objectTwo as Ref.ObjectRef<*>,
                group,
                checkedId
            )

           1 -> ConsumptionMeterFourFragment.onBackupTypeChecked(
               objectOne as View,
               objectTwo as ConsumptionMeterFourFragment,
               group,
               checkedId
           )

            else -> ObteRenSheddingConfigurationFragment.onOperationModeSelected(
                objectOne as ViewObteRenLoadSheddingBinding,
                objectTwo as ObteRenSheddingConfigurationFragment,
                group,
                checkedId
            )
        }
    }

}
