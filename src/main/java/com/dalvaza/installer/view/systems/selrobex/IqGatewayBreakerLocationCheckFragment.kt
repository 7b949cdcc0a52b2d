package com.dalvaza.installer.view.systems.selrobex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentIqGatewayBreakerLocationCheckBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.Utility
import dagger.hilt.android.AndroidEntryPoint

/**
 * A provisioning step for sites with an IQ System Controller 2 and IQ8 microinverters that the
 * gateway does not list yet: the installer follows the steps that check where the IQ Gateway's
 * breaker sits, then continues the provisioning flow with onContinue.
 */
@AndroidEntryPoint
class IqGatewayBreakerLocationCheckFragment : Hilt_IqGatewayBreakerLocationCheckFragment() {

    var system: EnSystem? = null
    private var onContinue: () -> Unit = {}
    private lateinit var binding: FragmentIqGatewayBreakerLocationCheckBinding

    companion object {
        fun newInstance(system: EnSystem?, onContinue: () -> Unit) =
            IqGatewayBreakerLocationCheckFragment().also {
                it.system = system
                it.onContinue = onContinue
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentIqGatewayBreakerLocationCheckBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tbEnvoyIQBLC.setNavigationOnClickListener { activity?.onBackPressed() }
        context?.let { binding.connectionRibbonView.updateStatus(EnvoyHelper.isConnectedViaAPMode(it)) }
        binding.tvWarningDesc.setOnClickListener {
            Utility.loadUrl(activity, binding.tvWarning.text?.toString(), getString(R.string.iq_gateway_breaker_location_check_error_web_link), null, true)
        }
        binding.btnNextAction.setOnClickListener { onContinue() }
    }
}
