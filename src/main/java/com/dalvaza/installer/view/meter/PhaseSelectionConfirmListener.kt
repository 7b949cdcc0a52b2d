/*
 * Confirm button of the phase selection dialog. It saves the chosen phase in the view model for
 * the given meter type, then starts configuration in EXPERT mode with that phase.
 */
package com.dalvaza.installer.view.meter

import android.content.DialogInterface
import android.view.View
import com.dalvaza.installer.model.data.MeterEnumData
import kotlin.jvm.internal.Ref

class PhaseSelectionConfirmListener (private val fragment: MeterSelectionFragment, view: View, private val meterType: String, private val selectedPhase: Ref.ObjectRef<MeterEnumData.PhaseType?>) :
    DialogInterface.OnClickListener{

    override fun onClick(di: DialogInterface?, i: Int) {
        // selectedPhase.element must be set before this runs, because the !! throws if no radio
        // button was checked.
        fragment.meterSelectionViewModel?.setPhase(meterType, selectedPhase.element!!)
        fragment.startConfiguration(
            meterType,
            MeterEnumData.MeterEnablingMode.EXPERT,
            MeterEnumData.PhaseType.from(selectedPhase.element!!.value)
        )
    }
}
