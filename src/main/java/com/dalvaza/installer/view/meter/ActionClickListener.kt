/*
 * Turns clicks on the phase selection screen into one of four actions, chosen by the integer given
 * at construction. The host is passed as Any and cast to SelectPhaseFragment on each click, so any
 * other host throws ClassCastException. Type 2 builds the Phase options, stores them on the
 * fragment and opens a BottomOptionsSheet whose listener is the fragment; the fragment's selection
 * callback then sets phase. Types 1 and 3 read that phase and write it to the current meter
 * through DorveRaConfigActivity, so a pick has to come before Next can proceed.
 */
package com.dalvaza.installer.view.meter

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.view.custom.BottomOptionsSheet

/**
 * Click handler shared by the phase selection screen; [type] picks the action:
 * 0 help dialog, 1 enable meter, 2 phase picker, 3 next step.
 */
class ActionClickListener(private val type: Int, private val fragment: Any) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        when (type) {
            0 -> {
                val fragment = RiskOfElectricShockHelpFragment()
                fragment.show(
                    (this.fragment as SelectPhaseFragment).childFragmentManager,
                    RiskOfElectricShockHelpFragment::class.java.simpleName
                )
            }
            1 -> {
                // phase is the position picked in the sheet; with nothing picked it is null and
                // the meter gets 0.
                var phaseIndex = (this.fragment as SelectPhaseFragment).phase
                if (phaseIndex == null)
                    phaseIndex = 0
                (this.fragment.activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel
                    ?.currentMeter?.value?.setPhaseCount(phaseIndex)
                (this.fragment.activity as? DorveRaConfigActivity)?.showAlerDialog()
            }
            2 -> {
                (this.fragment as SelectPhaseFragment).activity?.supportFragmentManager?.let { fm ->
                    val title = this.fragment.getString(R.string.select_phases)
                    val currentPhase = this.fragment.selectedPhase
                    val phaseNames = this@ActionClickListener.fragment.resources.getStringArray(R.array.phases)
                        .toList()
                    // Reads the count from the repository's current meter. A null meter or phase
                    // mode falls back to THREE's count, and a host that is not
                    // DorveRaConfigActivity or has no view model falls back to 3.
                    val phaseCount =
                        (this.fragment.activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.let {
                            it.meterConfigRepo.currentMeter.value?.phaseMode?.phaseCount
                                ?: MeterResponse.PhaseMode.THREE.phaseCount
                        } ?: 3
                    // Takes phaseCount + 1 names, so a count of 3 gives indexes 0 to 3, four
                    // options; the array must hold at least that many or subList throws
                    // IndexOutOfBoundsException. The list is stored on the fragment, and count is
                    // that same list.
                    val count = phaseNames.subList(fromIndex = 0, toIndex = phaseCount + 1)
                        .map { phase -> SelectPhaseFragment.Phase(phase) }.let {
                            this@ActionClickListener.fragment.phases = it
                            it
                        }
                    BottomOptionsSheet(title, count)
                        .also { sheet ->
                            sheet.currentItem = currentPhase
                            // The dialogType of 100 matches the 100 in the sheet's tag.
                            sheet.dialogType = 100
                            sheet.listener = this.fragment
                            sheet.show(
                                fm,
                                BottomOptionsSheet::class.java.simpleName + " : Requester : 100"
                            )
                        }
                }
            }
            3 -> {
                // Position 0, the first option, is handled like no pick. A phase of 0 or null
                // shows the toast, while a phase of 2 logs both events and sets the count to 2.
                if (((this.fragment as SelectPhaseFragment).phase ?: 0) > 0) {
                    // Events and the phase count are only set inside
                    // DorveRaConfigActivity; any other host does nothing.
                    if (this@ActionClickListener.fragment.activity is DorveRaConfigActivity) {
                        (this.fragment.activity as? DorveRaConfigActivity)?.setUpEvent(
                            "set_up_consumption_meter_initiated",
                            "disabled"
                        )
                        (this.fragment.activity as? DorveRaConfigActivity)?.nextStepEvent(
                            "production_next_step_initiated"
                        )
                        (this.fragment.activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel
                            ?.currentMeter?.value?.setPhaseCount(this.fragment.phase ?: 0)
                    }
                } else {
                    val message: String = this.fragment.getString(R.string.please_select_the_phase)
                    this.fragment.context?.let { context ->
                        try {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                            }
                        } catch (th: Throwable) {
                            // Any failure while showing the toast is printed and dropped, so the
                            // click does not throw from here.
                            th.printStackTrace()

                        }
                    }
                }
            }
            else -> {
                // A type outside 0 to 3 throws when clicked, not when the listener is built.
                throw NullPointerException()
            }
        }
    }


}
