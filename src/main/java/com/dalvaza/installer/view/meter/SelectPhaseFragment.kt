/*
 * Sets up the phase selection step. It binds the picker, Next, help and enable-meter controls to
 * ActionClickListener types 2, 3, 0 and 1, hides the wiring helper and troubleshooter, and
 * switches to an error layout when the view model's phaseError emits a non-null value. The picker
 * fills phases and opens a sheet that calls back onBottomOptionsSelected, which stores
 * selectedPhase and the position in phase; the listeners read those fields on later clicks. phase
 * is cleared whenever the view is created again, so Next needs a fresh pick, while selectedPhase
 * keeps the earlier choice.
 */
package com.dalvaza.installer.view.meter

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.view.custom.BottomOptionsSheet

class SelectPhaseFragment : MeterBaseFragment(), BottomOptionsSheet.BottomOptionsSelected {

    /**
     * Written by the picker action each time the sheet is opened.
     */
    var phases: List<Phase>? = null
    /**
     * Position picked in the sheet, null until a pick is made; Next treats 0 the same as null.
     */
    var phase: Int? = null
    /**
     * Passed back to the sheet as its current item when the sheet is reopened.
     */
    var selectedPhase: Phase? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_phase, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        phase = null

        requireView().findViewById<AppCompatTextView>(R.id.actvPhases)
            .setOnClickListener(ActionClickListener(2, this))
        requireView().findViewById<LinearLayout>(R.id.btnNext)
            .setOnClickListener(ActionClickListener(3, this))

        requireView().findViewById<Group>(R.id.groupWiringHelper).apply {
            this.visibility = View.GONE
            requestLayout()
        }
        requireView().findViewById<TextView>(R.id.tvTroubleShooter).apply {
            this.visibility = View.GONE
        }
        (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.phaseError?.observe(
            viewLifecycleOwner
        ) {
            // Null emissions are skipped, so once the error layout is shown it stays until the
            // view is rebuilt.
            if (it != null) {
                requireView().findViewById<ConstraintLayout>(R.id.clError).apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<AppCompatTextView>(R.id.tvErrorText)
                    .text = getString(R.string.make_sure_the_pv_circuit_is_switched_on_production)
                requireView().findViewById<TextView>(R.id.tvSelectPhase)?.apply {
                    text = getString(R.string.production_error_title_phase_1)
                }
                requireView().findViewById<TextView>(R.id.btnText)?.apply {
                    text = resources?.getText(R.string.try_again)
                }
                requireView().findViewById<ImageView>(R.id.btnImage)?.apply {
                    visibility = View.GONE
                }
                val tvTroubleShooter = requireView().findViewById<TextView>(R.id.tvTroubleShooter)
                tvTroubleShooter.visibility = View.VISIBLE
            }
        }
        val tvTroubleShooter: TextView = requireView().findViewById(R.id.tvTroubleShooter)
        // Exit wizard leaves through the activity's back handling, while Try again only closes the
        // dialog, since its listener is null.
        tvTroubleShooter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AlertDialog.Builder(context)
                    .setMessage(getString(R.string.producation_meter_trouble_shooter_phases))
                    .setPositiveButton(R.string.exit_wizard, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            activity?.onBackPressed()
                        }
                    })
                    .setNegativeButton(R.string.try_again, null).show()
            }

        })
        requireView().findViewById<TextView>(R.id.tvMessage)?.apply {
            text = getString(R.string.we_recommend_having_a_voltmeter_multimeter)
        }
        requireView().findViewById<TextView>(R.id.tvNavigate)?.apply {
            visibility = View.VISIBLE
            setOnClickListener(ActionClickListener(0, this@SelectPhaseFragment))
        }

        // Called without ?., so the layout must contain tvEnableMeter or this line throws.
        requireView().findViewById<TextView>(R.id.tvEnableMeter).apply {
            visibility = View.VISIBLE
            setOnClickListener(ActionClickListener(1, this@SelectPhaseFragment))
        }
    }

    /**
     * Both the id and the title are the display name, so two equal names would share one id.
     */
    class Phase(val value: String) : Option() {
        override val uniqueId = value
        override val title = value
    }

    /**
     * requester is ignored, and selected must be a Phase or null or the cast throws. For example,
     * picking the third entry stores phase 2 and shows that entry's name.
     */
    override fun onBottomOptionsSelected(requester: Int, selected: Option?, position: Int) {
        val selectedOption = selected as Phase?
        selectedPhase = selectedOption
        this.requireView().findViewById<AppCompatTextView>(R.id.actvPhases).text = selectedOption?.value
        phase = position
    }

}
