package com.dalvaza.installer.view.systems.selrobex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.EnvoyTroubleshootingTipsBinding
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.Utility
import dagger.hilt.android.AndroidEntryPoint

/**
 * Tips for when the phone cannot reach the gateway; "learn more" opens the gateway
 * troubleshooting brief.
 */
@AndroidEntryPoint
class EnvoyTroubleshootingTipsFragment : Hilt_EnvoyTroubleshootingTipsFragment() {

    private val viewModel: EnvoyTroubleshootingTipsFragmentViewModel by viewModels()
    private lateinit var binding: EnvoyTroubleshootingTipsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = EnvoyTroubleshootingTipsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.troubleshootingToolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        viewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner) {
            context?.let { binding.tvSelroBexStatus.updateStatus(EnvoyHelper.isConnectedViaAPMode(it)) }
        }
        binding.learnMoreUnderlined.setOnClickListener {
            val context = context ?: return@setOnClickListener
            viewModel.getTroubleshootingUrl(context)?.let { url ->
                Utility.loadUrl(activity, getString(R.string.envoy_trouble_shooting_technical_brief), url, null, true)
            }
        }
    }
}
