/*
 * Shows the static Ethernet settings (IP address, netmask, gateway, primary and secondary DNS) in
 * editable fields and sends them to SelroBexViewModel.staticIP when Update is pressed. In
 * onViewCreated, the fragment observes the view model's LiveData through EthernetStaticObserver
 * and EthernetStaticModelObserver. The companion's static methods take the fragment as an argument
 * and write incoming values into both the fields and the private properties. Text watchers keep
 * those strings and their *_entered flags in step with typing. Every path ends in enableButton,
 * which recomputes the button state from the shared flags.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentEthernetStaticBinding
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import timber.log.Timber
import app.selrobex.listeners.EthernetStaticModelObserver
import app.selrobex.listeners.EthernetStaticObserver

/**
 * Each of these looks the view up by id on every access through requireView, so it throws if read
 * before onCreateView or after the view is destroyed. The watchers read field text through these
 * rather than through binding.
 */
private val androidx.fragment.app.Fragment.etDnsServer: androidx.appcompat.widget.AppCompatEditText get() = requireView().findViewById(R.id.etDnsServer)
private val androidx.fragment.app.Fragment.etGateway: androidx.appcompat.widget.AppCompatEditText get() = requireView().findViewById(R.id.etGateway)
private val androidx.fragment.app.Fragment.etIpAddress: androidx.appcompat.widget.AppCompatEditText get() = requireView().findViewById(R.id.etIpAddress)
private val androidx.fragment.app.Fragment.etNetmask: androidx.appcompat.widget.AppCompatEditText get() = requireView().findViewById(R.id.etNetmask)
private val androidx.fragment.app.Fragment.etSecondaryDns: androidx.appcompat.widget.AppCompatEditText get() = requireView().findViewById(R.id.etSecondaryDns)

class EthernetStaticFragment : EnvoyBaseFragment() {

    // Assigned in onViewCreated from a provider scoped to this fragment; until then it is null,
    // and the safe calls on it do nothing.
    private var viewModel : SelroBexViewModel? = null

    // Set in onCreateView. The companion apply methods and enableButton read it, so they must not
    // run before the view is inflated.
    private lateinit var binding: FragmentEthernetStaticBinding

    // Latest text of each field. These exact strings are passed to staticIP, with no format check
    // in this class.
    private var gateway= ""
    private var ipAddr =""
    private var primaryDns =""
    private var secondaryDns =""
    private var netMask =""
    // Per-field flags; enableButton requires all five, together with set_enabled.
    private var gateway_entered = false
    private var ipAddr_entered = false
    private var primaryDns_entered = false
    private var secondaryDns_entered = false
    private var netmask_entered = false

    // default button state
    private var set_enabled = false

    companion object {
        fun newInstance(): EthernetStaticFragment =
            EthernetStaticFragment()

        /**
         * Passes true for a non-null message and false for null as the second argument to
         * DialogUtils.showDialog.
         */
        @JvmStatic fun showLoading(fragment: EthernetStaticFragment, message:String?){
            DialogUtils.showDialog(fragment.activity, message !=null, message)
        }

        /**
         * Null is ignored. Once the watchers are attached, setText runs the gateway watcher
         * synchronously, which sets set_enabled to true and gateway_entered from the text. The
         * assignment after it then forces gateway_entered to true.
         */
        @JvmStatic fun applyGateway(fragment: EthernetStaticFragment, gateway:String?){
            gateway?.let {
                fragment.gateway = it
                fragment.binding.etGateway.setText(it)
                fragment.gateway_entered = true
                fragment.enableButton()
            }
        }

        /**
         * Same sequence as applyGateway, applied to the IP address field and its flag.
         */
        @JvmStatic fun applyIpAddress(fragment: EthernetStaticFragment, ipAddr:String?){
            ipAddr?.let{
                fragment.ipAddr = it
                fragment.binding.etIpAddress.setText(it)
                fragment.ipAddr_entered = true
                fragment.enableButton()
            }
        }

        /**
         * Same sequence as applyGateway, applied to the primary DNS field.
         */
        @JvmStatic fun applyPrimaryDns(fragment: EthernetStaticFragment, primaryDns:String?){
            primaryDns?.let {
                fragment.primaryDns = it
                fragment.binding.etDnsServer.setText(it)
                fragment.primaryDns_entered = true
                fragment.enableButton()
            }
        }

        /**
         * Same sequence as applyGateway, applied to the secondary DNS field.
         */
        @JvmStatic fun applySecondaryDns(fragment: EthernetStaticFragment, secondaryDns:String?){
            secondaryDns?.let{
                fragment.secondaryDns = it
                fragment.binding.etSecondaryDns.setText(it)
                fragment.secondaryDns_entered = true
                fragment.enableButton()
            }
        }

        /**
         * Same sequence as applyGateway, applied to the netmask field.
         */
        @JvmStatic fun applyNetmask(fragment: EthernetStaticFragment, netmask:String?){
            netmask?.let{
                fragment.netMask =it
                fragment.binding.etNetmask.setText(it)
                fragment.netmask_entered = true
                fragment.enableButton()
            }
        }

        /**
         * set_enabled becomes true only for the exact, case-sensitive string "DHCP". A later
         * setText from an apply method, or any typing, sets it back to true through the watchers,
         * so the order in which values arrive changes the resulting button state.
         */
        @JvmStatic fun applyEthType(fragment: EthernetStaticFragment, ethType:String?){
            ethType?.let{
                fragment.set_enabled = it=="DHCP"
                fragment.enableButton()
            }
        }

        /**
         * Shows the dialog only when connectionOn is exactly true and the fragment still has a
         * context; false or null does nothing.
         */
        @JvmStatic fun showStaticIpSuccess(fragment: EthernetStaticFragment, viewModel:SelroBexViewModel, connectionOn:Boolean?){
            if(connectionOn == true && fragment.context!=null)
            {
                val msg = fragment.getString(R.string.static_ip_success)
                val dialog = ErrorDialogFragment().apply {
                    mErrorIcon= R.drawable.ic_success_icon_green
                    mDescription= msg
                    mPositiveButton = fragment.getString(R.string.ok)
                    mPositiveButtonColor = R.color.dusty_orange
                }

                DialogUtils.launchDialog(dialog, fragment.activity?.supportFragmentManager, "")
                Timber.i("${viewModel.javaClass.simpleName}", "Api error $msg")
            }
        }

        @JvmStatic fun showApiError(fragment: EthernetStaticFragment, viewModel: SelroBexViewModel, message:String?){
            if(message!=null){
                // This is the same call showLoading makes for a null message, made before the
                // error dialog is launched.
                DialogUtils.showDialog(fragment.activity, false, null)
                val dialog =
                    ErrorDialogFragment().apply {
                        mDescription = message
                        mPositiveButton = fragment.getString(R.string.ok)
                        mPositiveButtonColor = R.color.dusty_orange
                    }

                DialogUtils.launchDialog(dialog, fragment.activity?.supportFragmentManager, "")
                Timber.i("${viewModel.javaClass.simpleName}", "Api error $message")
            }
        }

        /**
         * Sends the five stored strings, not a fresh read of the fields. set_enabled is cleared
         * even when there is no context and the request is skipped, so the button stays disabled
         * until a watcher or applyEthType sets set_enabled again.
         */
        private fun onUpdateClicked(fragment: EthernetStaticFragment, clicked: View){
            fragment.context?.let { context ->
                fragment.viewModel?.staticIP(
                    context,
                    fragment.ipAddr,
                    fragment.netMask,
                    fragment.gateway,
                    fragment.primaryDns,
                    fragment.secondaryDns
                )
            }
            fragment.set_enabled = false
            fragment.enableButton()
        }
    }

    private fun setUpClickListeners() {
        // Each watcher copies its field into the matching property. The flag follows whether the
        // text is non-empty.
        binding?.etIpAddress?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                ipAddr = etIpAddress.text.toString()
                // Any edit, including clearing the field, re-arms set_enabled, while only the
                // field's own flag tracks emptiness. For example, after an update, typing one
                // character into a filled field re-enables the button. Deleting all of a field's
                // text keeps the button disabled, because ipAddr_entered becomes false.
                set_enabled = true
                ipAddr_entered = ipAddr.isNotEmpty()
                enableButton()
            }

        })

        binding?.etGateway?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                gateway = etGateway.text.toString()
                set_enabled = true
                gateway_entered = gateway.isNotEmpty()
                enableButton()
            }

        })

        binding?.etNetmask?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                netMask = etNetmask.text.toString()
                set_enabled = true
                netmask_entered = netMask.isNotEmpty()
                enableButton()
            }

        })

        binding?.etDnsServer?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                primaryDns = etDnsServer.text.toString()
                set_enabled = true
                primaryDns_entered = primaryDns.isNotEmpty()
                enableButton()
            }

        })

        binding?.etSecondaryDns?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                secondaryDns = etSecondaryDns.text.toString()
                set_enabled = true
                secondaryDns_entered = secondaryDns.isNotEmpty()
                enableButton()
            }

        })

        binding.btUpdate.setOnClickListener { clicked -> onUpdateClicked(this, clicked) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEthernetStaticBinding.inflate(inflater, container, false)
        return binding.root;

    }

    override fun onResume() {
        super.onResume()
        context?.let{
            viewModel?.getCurrentEthIP(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this)[SelroBexViewModel::class.java]

        viewModel?.let {
            // Each observer gets this fragment and a distinct integer. loading is nullable, so
            // that observation is skipped when it is null.
            it.loading?.observe(viewLifecycleOwner, EthernetStaticObserver(this, 0))

            it.gatewayip.observe(viewLifecycleOwner, EthernetStaticObserver(this, 1))

            it.ethIP.observe(viewLifecycleOwner, EthernetStaticObserver(this, 2))

            it.pDNS.observe(viewLifecycleOwner, EthernetStaticObserver(this, 3))

            it.sDNS.observe(viewLifecycleOwner, EthernetStaticObserver(this, 4))

            it.netmask.observe(viewLifecycleOwner, EthernetStaticObserver(this, 5))

            it.ethType.observe(viewLifecycleOwner, EthernetStaticObserver(this, 6))

            viewModel?.let {
                // Model observers also receive the view model instance. mErrorMessage and the
                // result of isConnectionSuccessful are nullable, so each observation is skipped
                // when null.
                it.mErrorMessage?.observe(viewLifecycleOwner, EthernetStaticModelObserver(this, it, 0))
            }

            viewModel?.let {
                it.isConnectionSuccessful()?.observe(viewLifecycleOwner, EthernetStaticModelObserver(this, it, 1))
            }
        }

        setUpClickListeners()
        // The button starts disabled and changes only when enableButton runs from a watcher, an
        // apply method or the update handler.
        binding.btUpdate.isEnabled = false

        if (context != null) {
            // Together with the call in onResume, which follows onViewCreated, the first display
            // requests the current settings twice.
            viewModel?.getCurrentEthIP(context!!)
        }
    }

    /**
     * The Update button is enabled only when all five *_entered flags and set_enabled are true.
     * Clearing a field after it was filled sets its flag back to false.
     */
    private fun enableButton() {
        // For example, with all five fields filled but set_enabled false right after an update,
        // this gives false until the next edit or a "DHCP" ethType.
        binding.btUpdate.isEnabled =
            (ipAddr_entered && gateway_entered && primaryDns_entered && secondaryDns_entered &&
                    netmask_entered && set_enabled)
    }
}
