/*
 * Presents a bottom sheet that asks the installer to confirm the outcome of a shedding test and
 * reports the answers through validationClickListener. onViewCreated picks the question and the
 * visible views from data.sheddingType, then binds each button to ObteRenButtonClickListener with
 * its action code. The visibility of btnDisconnectPv is state shared with that listener and with
 * onDismiss. It is hidden either from the start or after the disconnect press, and only then is a
 * dismissal reported.
 */
package com.dalvaza.installer.view.support

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.SimpleDateFormat
import java.util.Locale

class ObteRenValidationBottomSheetFragment(
    val validationClickListener: ValidationClickListener? = null,
    val data: ObteRenConfigData = ObteRenConfigData()
) : BottomSheetDialogFragment() {
    val dateFormat = SimpleDateFormat("dd MMM yyyy, h:mm:ss aaa", Locale.getDefault())

    /**
     * Holds the three phase text views once onViewCreated has run; it is null before that.
     */
    var tvPhasesArray: Array<TextView?>? = null

    /**
     * The listener and data are not saved in arguments, so a sheet recreated after a
     * configuration change could not report its answers and is dismissed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(
            R.layout.fragment_dry_contact_functional_testing,
            parent,
            false
        )
    }

    /**
     * The dismiss callback fires only while btnDisconnectPv is GONE; if the view is already gone,
     * findViewById yields null and nothing is reported.
     */
    override fun onDismiss(dialog: DialogInterface) {
        val button = view?.findViewById<Button>(R.id.btnDisconnectPv)
        if (button != null && button.visibility == View.GONE) {
            validationClickListener?.onDialogDismissedListener()
        }
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up by id, so an id missing from the layout leaves a null entry in the array.
        tvPhasesArray = arrayOf(
            requireView().findViewById<TextView>(R.id.tvPhase1),
            requireView().findViewById<TextView>(R.id.tvPhase2),
            requireView().findViewById<TextView>(R.id.tvPhase3)
        )

        // Ordinal 1 asks whether the load turned off and shows the answer container at once.
        // Ordinal 0 asks about production and first needs the disconnect press. Any other ordinal
        // keeps the layout as inflated.
        when (data.sheddingType.ordinal) {
            1 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvPowerProductionQun).text =
                    getString(R.string.did_the_load_turn_off_successfully)
                requireView().findViewById<View>(R.id.layout_power_production).visibility =
                    View.GONE
                // Hidden from the start, so any dismissal of this kind of sheet reaches
                // onDialogDismissedListener.
                requireView().findViewById<Button>(R.id.btnDisconnectPv).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.clTotalProductionSelectionContainer).visibility =
                    View.VISIBLE
            }

            0 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvPowerProductionQun).text =
                    getString(R.string.did_the_total_production_value_decrease)
                requireView().findViewById<View>(R.id.layout_power_production).visibility =
                    View.VISIBLE
                // Visible here, so dismissing before the disconnect press reports nothing.
                requireView().findViewById<Button>(R.id.btnDisconnectPv).visibility = View.VISIBLE
                // This container stays hidden until action 2 of the listener shows it.
                requireView().findViewById<ConstraintLayout>(R.id.clTotalProductionSelectionContainer).visibility =
                    View.GONE
            }
        }

        // The integer codes must match the cases in ObteRenButtonClickListener: 0 no, 1 yes, 2
        // disconnect PV, 3 reload.
        requireView().findViewById<Button>(R.id.btnNo)
            ?.setOnClickListener(ObteRenButtonClickListener(0, this))

        requireView().findViewById<Button>(R.id.btnYes)
            ?.setOnClickListener(ObteRenButtonClickListener(1, this))

        requireView().findViewById<Button>(R.id.btnDisconnectPv)
            ?.setOnClickListener(ObteRenButtonClickListener(2, this))

        // The reload icon is looked up inside the production layout, which ordinal 1 hides, so
        // that case shows no reload.
        requireView().findViewById<View>(R.id.layout_power_production)
            ?.findViewById<ImageView>(R.id.ivReload)
            ?.setOnClickListener(ObteRenButtonClickListener(3, this))
    }
}
