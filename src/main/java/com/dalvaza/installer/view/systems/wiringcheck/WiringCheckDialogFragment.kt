package com.dalvaza.installer.view.systems.wiringcheck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.DialogEnvoyWiringCheckBinding
import com.dalvaza.installer.databinding.LayoutLoaderCheckmarkWithTextBinding
import com.dalvaza.installer.utils.wiringtest.envoy.EnvoyWTState
import com.dalvaza.installer.utils.wiringtest.envoy.EnvoyWiringCheck
import kotlinx.coroutines.launch

/**
 * Runs the IQ Gateway wiring check ([EnvoyWiringCheck]): provisions the ENP, resets it and waits
 * for DER1 to close, showing each step as it runs, and tells the listener how it ended.
 */
class WiringCheckDialogFragment : DialogFragment() {

    interface EnvoyWiringCheckListener {
        fun onEnvoyWiringCheckComplete(isSuccess: Boolean)
    }

    private var listener: EnvoyWiringCheckListener? = null
    private var wiringCheck: EnvoyWiringCheck? = null
    private lateinit var binding: DialogEnvoyWiringCheckBinding

    fun setListener(listener: EnvoyWiringCheckListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        binding = DialogEnvoyWiringCheckBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvDialogTitle.text = getString(R.string.iq_gateway_wiring_check)
        val check = EnvoyWiringCheck(requireContext().applicationContext)
        wiringCheck = check
        viewLifecycleOwner.lifecycleScope.launch {
            check.testCurrentState.collect { onState(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch { check.start() }
    }

    private fun showStep(row: LayoutLoaderCheckmarkWithTextBinding, running: Boolean, done: Boolean) {
        row.root.isVisible = running || done
        row.enSpinner.isVisible = running
        row.viewImage.isVisible = done
    }

    private fun onState(state: EnvoyWTState) {
        when (state) {
            EnvoyWTState.StateENPProvisionInProgress -> showStep(binding.llProvEnp, true, false)
            EnvoyWTState.StateENPProvisionComplete -> showStep(binding.llProvEnp, false, true)
            EnvoyWTState.StateENPResetInProgress -> showStep(binding.llResentEnp, true, false)
            EnvoyWTState.StateENPResetComplete -> {
                showStep(binding.llResentEnp, false, true)
                showStep(binding.llDERState, true, false)
            }
            EnvoyWTState.StateWiringTextComplete -> {
                showStep(binding.llDERState, false, true)
                finish(true)
            }
            EnvoyWTState.StateError, EnvoyWTState.StateAPIFailed, EnvoyWTState.StateProvisioningFailed -> finish(false)
        }
    }

    private fun finish(isSuccess: Boolean) {
        wiringCheck?.stop()
        listener?.onEnvoyWiringCheckComplete(isSuccess)
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        wiringCheck?.stop()
        super.onDestroyView()
    }
}
