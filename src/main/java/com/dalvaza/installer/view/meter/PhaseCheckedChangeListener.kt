/*
 * Writes the phase matching the checked radio button into a shared Ref cell, which the phase
 * dialog's button listeners read later.
 */
package com.dalvaza.installer.view.meter

import android.widget.RadioGroup
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import kotlin.jvm.internal.Ref

class PhaseCheckedChangeListener (private val selectedPhase: Ref.ObjectRef<MeterEnumData.PhaseType?>): RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Any other checkedId, including -1 when the selection is cleared, leaves the previous
        // value in place.
        when (checkedId) {
            R.id.rbPhaseOne -> selectedPhase.element = MeterEnumData.PhaseType.PHASE_ONE
            R.id.rbPhaseTwo -> selectedPhase.element = MeterEnumData.PhaseType.PHASE_TWO
            R.id.rbPhaseThree -> selectedPhase.element = MeterEnumData.PhaseType.PHASE_THREE
        }
    }
}
