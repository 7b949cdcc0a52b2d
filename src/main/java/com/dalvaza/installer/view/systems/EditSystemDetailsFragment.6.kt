package com.dalvaza.installer.view.systems

import android.os.Bundle
import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.google.android.gms.common.util.zzc
import kotlin.coroutines.CoroutineContext
import kotlinx.android.synthetic.main.fragment_edit_system_details.*
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class EditSystemDetailsFragment : BaseFragment(), BottomOptionsSheet.BottomOptionsSelected,
    CoroutineScope {
    companion object {
        /**
         * popUp defaults to false, so the grid popup is shown only on request.
         */
        fun newInstance(system: EnSystem, popUp: Boolean = false): EditSystemDetailsFragment {
            return EditSystemDetailsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("systemData", system)
                    putBoolean("SHOW_GRID_POPUP", popUp)
                }
            }
        }
    }

    var enSystem: EnSystem? = null
    lateinit var currentData: JSONObject
    var ownerType = ""
    var country: String? = null
    var currentPhaseVoltage: String? = null
    private val mainScope: CoroutineScope = zzc.MainScope()

    fun updateOwnerTypeTextView() {
        etOwnerType.setText(ownerType)

        val preferencesManager = PreferencesManager.getInstance(context)

        // The feature is off when preferences or any nested field is null.
        val updatePhase = preferencesManager?.abGatedFeatures?.output?.allowIQ8DSupport ?: false

        // The phase selection is only offered for commercial systems in IQ8D countries
        if (ownerType == getString(R.string.commercial)
            && ITKAppConfig.createInstance(context)?.iq8dCountries.let { countries ->
                country?.let { (countries?.indexOf(it) ?: -1) >= 0 } == true
            }
            && updatePhase
        ) {
            rgCommercial.visibility = View.VISIBLE
            currentPhaseVoltage = enSystem?.systemVoltage ?: getString(R.string.iq8d_208v_3phase)

            when (enSystem?.systemVoltage) {
                getString(R.string.iq8d_208v_3phase) -> {
                    rbOp1.isChecked = true
                }

                "240 V/120  V1-Phase" -> {
                    rbOp2.isChecked = true
                }

                getString(R.string.iq8d_208v_1phase) -> {
                    rbOp3.isChecked = true
                }

                else -> {
                    rbOp1.isChecked = true
                    currentPhaseVoltage = getString(R.string.iq8d_208v_3phase) // set default value
                }
            }

            rgCommercial.setOnCheckedChangeListener { _, id ->
                when (id) {
                    R.id.rbOp1 -> {
                        currentPhaseVoltage = rbOp1.text.toString()
                    }

                    R.id.rbOp2 -> {
                        // Stores the fixed literal rather than the button text, so the saved value
                        // always matches the case above.
                        currentPhaseVoltage = "240 V/120  V1-Phase"
                    }

                    R.id.rbOp3 -> {
                        currentPhaseVoltage = rbOp3.text.toString()
                    }
                }
            }
        } else {
            rgCommercial.visibility = View.GONE
            // When the picker is hidden, a null value means no phase voltage is chosen.
            currentPhaseVoltage = null
        }
    }

    override fun onConnectivityChange(isConnected: Boolean) {

    }

    /**
     * Builds a fresh payload for the given id and returns it only if it differs from currentData,
     * otherwise null. currentData must be initialised before this runs.
     */
    fun verifyChanges(id: Int): JSONObject? {
        val newData = generateSystemObject(enSystem?.systemId, id)
        // Copies the new system_id into currentData first, so an id that differs alone never
        // counts as a change. Note that this changes currentData itself.
        currentData.put("system_id", newData.opt("system_id"))
        // The comparison is on serialized text, so the same values with a different key order
        // would still count as a change.
        return if (currentData.toString() != newData.toString())
            newData
        else
            null
    }

    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext
}
