package com.dalvaza.installer.view.systems.daltenor.quavilio

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutDetailItemBinding
import com.dalvaza.installer.databinding.LayoutQuaviLioBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Scanned
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.showErrorPopup
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import timber.log.Timber

/**
 * Details of an installed IQ Load Control kit: its serial, part number, status and gateway. The
 * kit can be retired, and on a system with more than one gateway it can be moved to another one.
 */
class QuaviLioDetailFragment : EnvoyBaseFragment() {

    private lateinit var binding: LayoutQuaviLioBinding

    private var loadControlViewModel: LoadControlViewModel? = null

    private var quaviLio: Scanned? = null

    private var system: EnSystem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            quaviLio = it.getParcelable(KEY_LOAD_CONTROL)
            system = it.getParcelable(KEY_SYSTEM)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LayoutQuaviLioBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadControlViewModel = ViewModelProvider(this)[LoadControlViewModel::class.java]
        updatePullToRefresh(binding.layoutPullToRefresh)
        updateNavigationBar(quaviLio?.name?.takeIf { it.isNotEmpty() } ?: getString(R.string.load_control_kit))
        setQuaviLioDetails()

        loadControlViewModel?.run {
            loading.observe(viewLifecycleOwner) { message ->
                if (!binding.layoutPullToRefresh.isDisabled) {
                    binding.layoutPullToRefresh.setRefreshing(message?.isNotEmpty() == true)
                    if (message == null) DialogUtils.showDialog(activity, false)
                } else {
                    DialogUtils.showDialog(activity, message != null, message)
                }
            }
            isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
                updatePullToRefresh(binding.layoutPullToRefresh)
                binding.connectionRibbonView.updateStatus(isConnected == true)
                updateDeleteButton()
            }
            currentEnvoySerialNumber.observe(viewLifecycleOwner) { updateDeleteButton() }
            deviceDeleted.observe(viewLifecycleOwner) { message ->
                message ?: return@observe
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                activity?.onBackPressed()
            }
            deviceDeletedError.observe(viewLifecycleOwner) { message ->
                message ?: return@observe
                activity.showErrorPopup(message)
            }
            changeEnvoyLoadControlApiState.observe(viewLifecycleOwner) { message ->
                message ?: return@observe
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
            system?.let { updateSystemData(it) }
            fetchEnvoyData()
        }

        binding.btDeleteLoadControl.setOnClickListener { confirmRetire() }
        binding.tvChangeEnvoy.visibility = if ((system?.envoys?.size ?: 0) > 1) View.VISIBLE else View.GONE
        binding.tvChangeEnvoy.setOnClickListener { selectEnvoy() }
        binding.layoutPullToRefresh.refreshListener = object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                loadControlViewModel?.checkSelroBex(system?.envoys)
                loadControlViewModel?.fetchEnvoyData()
            }
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        loadControlViewModel?.fetchEnvoyData()
    }

    private fun setQuaviLioDetails() {
        val na = getString(R.string.na)
        binding.tvSerialNoTitle.text = getString(R.string.serial_number)
        binding.tvSerialNo.text = quaviLio?.serial_number?.ifEmpty { na } ?: na
        val details = listOf(
            getString(R.string.part_number) to (quaviLio?.part_number ?: na),
            getString(R.string.status) to (quaviLio?.status?.takeIf { it.isNotEmpty() } ?: na),
            getString(R.string.envoy) to (quaviLio?.envoy_serial_number ?: na)
        )
        binding.llItemContainer.removeAllViews()
        for ((label, value) in details) {
            val itemView = LayoutDetailItemBinding.inflate(LayoutInflater.from(context), binding.llItemContainer, false)
            itemView.tvStatus.text = label
            itemView.tvStatusValue.text = value
            binding.llItemContainer.addView(itemView.root)
        }
    }

    /** Retiring is offered only while the phone is on the network of the kit's own gateway. */
    private fun updateDeleteButton() {
        binding.btDeleteLoadControl.visibility = Utility.canDeleteDevice(
            loadControlViewModel?.isPhoneEnvoyConnected?.value == true,
            loadControlViewModel?.currentEnvoySerialNumber?.value,
            quaviLio?.envoy_serial_number
        )
    }

    private fun confirmRetire() {
        val kit = quaviLio ?: return
        val currentSystem = system ?: return
        DialogUtils.displayConfirmation(
            activity,
            getString(R.string.are_you_sure_you_want_to_retire_the, getString(R.string.load_control_kit)),
            { _, _ ->
                Timber.i("Retiring load control kit ${kit.serial_number}")
                // On the gateway's network the kit is taken off the gateway; otherwise it is retired
                // in the cloud.
                if (loadControlViewModel?.isPhoneEnvoyConnected?.value == true) {
                    loadControlViewModel?.deleteQuaviLioFromEnvoy(currentSystem, kit.serial_number)
                } else {
                    loadControlViewModel?.deleteQuaviLio(kit.serial_number, currentSystem)
                }
            },
            null,
            positiveText = getString(R.string.yes),
            negativeText = getString(R.string.cancel)
        )
    }

    private fun selectEnvoy() {
        val kit = quaviLio ?: return
        val options = system?.envoys?.mapNotNull { envoy ->
            envoy.serialNumber?.let { BottomOptionsSheet.OptionItem(it, unique = it) }
        } ?: return
        DialogUtils.showBottomSheet(
            childFragmentManager, getString(R.string.select_envoy), null, options, REQUEST_ENVOY,
            object : BottomOptionsSheet.BottomOptionsSelected<BottomOptionsSheet.OptionItem> {
                override fun onBottomOptionsSelected(requestType: Int, option: BottomOptionsSheet.OptionItem?, position: Int) {
                    val context = context ?: return
                    loadControlViewModel?.updateEnvoySelection(context, kit, option?.unique)
                }
            }
        )
    }

    private fun updateNavigationBar(name: String) {
        binding.tbHome.run {
            addHeaderTitles(name, null)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }

    companion object {
        private const val KEY_LOAD_CONTROL = "LOAD_CONTROL_KIT"
        private const val KEY_SYSTEM = "SYSTEM"
        private const val REQUEST_ENVOY = 41

        /**
         * @param scanned the installed load control kit
         * @param system the system it belongs to
         */
        fun newInstance(scanned: Scanned?, system: EnSystem?): QuaviLioDetailFragment =
            QuaviLioDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_LOAD_CONTROL, scanned)
                    putParcelable(KEY_SYSTEM, system)
                }
            }
    }
}
