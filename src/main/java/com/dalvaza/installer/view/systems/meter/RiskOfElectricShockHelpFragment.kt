package com.dalvaza.installer.view.systems.meter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R

/**
 * Help dialog on the risk of electric shock, opened from the phase selection and circuit switch-on
 * steps; its close button dismisses it.
 */
class RiskOfElectricShockHelpFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun onCloseClicked(fragment: RiskOfElectricShockHelpFragment, view: View) {
            fragment.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_risk_of_electric_shock_help, container, false)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ivClose).setOnClickListener { onCloseClicked(this, it) }
    }
}
