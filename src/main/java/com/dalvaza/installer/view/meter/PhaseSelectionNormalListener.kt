/*
 * Dialog button that starts meter configuration in NORMAL mode with the phase held in the shared
 * Ref. It does not save the phase to the view model, and it dismisses the dialog afterwards.
 */
package com.dalvaza.installer.view.meter

import android.content.DialogInterface
import android.view.View
import com.dalvaza.installer.model.data.MeterEnumData
import kotlin.jvm.internal.Ref

class PhaseSelectionNormalListener(private val fragment: MeterSelectionFragment, view: View, private val meterType: String, private val selectedPhase: Ref.ObjectRef<MeterEnumData.PhaseType?>) :
    DialogInterface.OnClickListener{

    override fun onClick(di: DialogInterface?, i: Int) {
        // Throws if no phase was chosen, because element is dereferenced with !!.
        fragment.startConfiguration(
            meterType,
            MeterEnumData.MeterEnablingMode.NORMAL,
            MeterEnumData.PhaseType.from(selectedPhase.element!!.value)
        )
        di?.dismiss()
    }
}
