package com.dalvaza.installer.view.systems.selrobex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentEthernetDhcpBinding
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import timber.log.Timber

/**
 * The DHCP page of the gateway's Ethernet settings (the other page is [EthernetStaticFragment]):
 * shows the address the gateway holds and asks it to take a new one from DHCP.
 */
class EthernetDHCPFragment : EnvoyBaseFragment() {

    private var viewModel: SelroBexViewModel? = null

    private lateinit var binding: FragmentEthernetDhcpBinding

    companion object {
        fun newInstance(): EthernetDHCPFragment = EthernetDHCPFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEthernetDhcpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        context?.let { viewModel?.getCurrentEthIP(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val model = ViewModelProvider(this)[SelroBexViewModel::class.java]
        viewModel = model
        model.loading.observe(viewLifecycleOwner) { message ->
            DialogUtils.showDialog(activity, message != null, message)
        }
        model.ethIP.observe(viewLifecycleOwner) { ip ->
            ip?.let { binding.tvIpAdd.text = it }
        }
        model.mErrorMessage.observe(viewLifecycleOwner) { message ->
            if (message != null) {
                DialogUtils.showDialog(activity, false, null)
                showMessage(message, false)
                Timber.i("${model.javaClass.simpleName}", "Api error $message")
            }
        }
        model.isConnectionSuccessful().observe(viewLifecycleOwner) { connectionOn ->
            if (connectionOn == true && context != null) {
                showMessage(getString(R.string.dhcp_success), true)
            }
        }
        binding.btGetNewIP.setOnClickListener {
            context?.let { model.setToDHCP(it) }
        }
    }

    private fun showMessage(message: String, success: Boolean) {
        val dialog = ErrorDialogFragment().apply {
            if (success) mErrorIcon = R.drawable.ic_success_icon_green
            mDescription = message
            mPositiveButton = this@EthernetDHCPFragment.getString(R.string.ok)
            mPositiveButtonColor = R.color.dusty_orange
        }
        DialogUtils.launchDialog(dialog, activity?.supportFragmentManager, "")
    }
}
