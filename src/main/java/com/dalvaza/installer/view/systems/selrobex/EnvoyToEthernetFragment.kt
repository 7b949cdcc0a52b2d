/*
 * Shows an Ethernet configuration screen whose pager holds a DHCP form and a static IP form,
 * chosen by a switch rather than by swiping. newInstance stores the system in a plain field.
 * onViewCreated then gets a fragment-scoped view model and ties its connection state to the
 * ribbon. After that it sends the system to the view model and wires the pager, the switch and the
 * toolbar. A fragment rebuilt by the framework has a null system, so that update is skipped.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentEnvoyToEthernetBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.view.systems.EnvoyBaseFragment

/**
 * Both lookups go through requireView, so they only work while the fragment has a view and throw
 * otherwise.
 */
private val androidx.fragment.app.Fragment.connectionRibbonView: com.dalvaza.installer.view.custom.ConnectionRibbonView get() = requireView().findViewById(R.id.connectionRibbonView)
private val androidx.fragment.app.Fragment.tbDetails: com.dalvaza.installer.view.custom.EnToolbar get() = requireView().findViewById(R.id.tbDetails)

class EnvoyToEthernetFragment : EnvoyBaseFragment() {
    // Set in onCreateView, so any use before that throws.
    private lateinit var binding : FragmentEnvoyToEthernetBinding

    private var system: EnSystem? = null
    private var viewModel: SelroBexViewModel? = null

    companion object {
        fun newInstance(system: EnSystem?) =
            EnvoyToEthernetFragment().apply {
                this.system = system
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentEnvoyToEthernetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passing the fragment itself scopes the view model to this screen, not to the activity.
        viewModel = ViewModelProvider(this)[SelroBexViewModel::class.java]
        viewModel?.let { model ->
            model.isPhoneEnvoyConnected().observe(viewLifecycleOwner, Observer {
                // A null value counts as disconnected.
                connectionRibbonView.updateStatus(it == true)
            })
            system?.let {
                model.updateSystemData(it)
            }
        }
        binding.pager?.let {
            // Swiping is turned off so the visible page only follows the switch.
            it.setUserInputEnabled(false)
        }
        binding.pager?.let {
            it.adapter = ScreenSlidePagerAdapter(this)
        }
        setUpClickListeners()
        updateNavigationBar()
        // Marks the ribbon connected at once; the observer replaces this when the view lifecycle
        // starts and the LiveData delivers a value.
        connectionRibbonView.updateStatus(true)
    }

    private fun updateNavigationBar() {
        tbDetails.apply {
            addHeaderTitles(context.getString(R.string.ethernet_configuration))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                // Does nothing if the fragment is no longer attached to an activity.
                activity?.onBackPressed()
            }
        }
    }

    private fun setUpClickListeners() {
        // Page 1 holds the static IP form, page 0 the DHCP one
        binding.switchIp.setOnClickListener {
            // By the time the click fires the switch has already toggled, so this is its new
            // state.
            val isChecked = binding.switchIp.isChecked
            if (isChecked) {
                binding.pager.currentItem = 1
            } else {
                binding.pager.currentItem = 0
            }
        }
    }

    inner class ScreenSlidePagerAdapter(fa: EnvoyToEthernetFragment) : FragmentStateAdapter(fa) {
        /**
         * Must stay in step with the positions handled in createFragment.
         */
        override fun getItemCount(): Int = 2

        /**
         * Any position other than 1 falls back to the DHCP form, e.g. position 2 would show DHCP
         * again.
         */
        override fun createFragment(position: Int): Fragment =
            when(position) {
                0 -> EthernetDHCPFragment.newInstance()
                1 -> EthernetStaticFragment.newInstance()
                else -> EthernetDHCPFragment.newInstance()
            }

    }
}
