/*
 * Shows one card per envoy entry in a RecyclerView, each card holding a title, swap-gateway
 * controls and a nested vertical list of device types built by DeviceTypeAdapter. The outer
 * adapter hands its set of listeners unchanged to every view holder. On each bind the holder wraps
 * those listeners in anonymous objects that add the card's position, and for count updates the
 * entry's envoyIndex, before forwarding. That lets the host tell which envoy card a nested
 * device-type event came from.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewDeviceCountBinding
import com.dalvaza.installer.model.data.DeviceCount
import com.dalvaza.installer.model.data.EnvoyDeviceCount
import com.dalvaza.installer.utils.CheckCertificationResultType
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.view.systems.daltenor.CountUpdateListener
import com.dalvaza.installer.view.systems.daltenor.DeviceTypeAdapter
import com.dalvaza.installer.view.systems.daltenor.GeneratorTokenUpdateListener
import com.dalvaza.installer.view.systems.daltenor.HelpIconClickListener
import com.dalvaza.installer.view.systems.daltenor.IncrementGeneratorListener
import com.dalvaza.installer.view.systems.daltenor.ManageGeneratorTokenListener
import java.util.Locale

/**
 * isHemsAdded is mutable and is read only when a row is bound, so a change affects just the rows
 * bound afterwards; the data list is kept by reference and read by position.
 */
class DeviceCountAdapter(
    private val data: List<EnvoyDeviceCount>,
    var isHemsAdded: Boolean,
    private val onCountClickListener: CountClickListener,
    private val onHelpClickListener: HelpClickListener,
    private val onCertificationCheckListener: CertificationCheckListener,
    private val onIncrementGeneratorListener: IncreaseGeneratorListener,
    private val onGeneratorTokenUpdateListener: GeneratorTokenListener,
    private val onManageGeneratorTokenListener: ManageGeneratorTokenUpdateListener,
    private val onSwapGatewayClickListener: View.OnClickListener,
    private val onSwapGatewayHelpClickListener: View.OnClickListener,
    private val shouldNotSupportIqbWithAcb: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * viewType is ignored, so every row gets the same holder type with the same listener set.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return EnvoyDeviceCountViewHolder(
            ItemViewDeviceCountBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            onCountClickListener,
            onHelpClickListener,
            onCertificationCheckListener,
            onIncrementGeneratorListener,
            onGeneratorTokenUpdateListener,
            onManageGeneratorTokenListener,
            onSwapGatewayClickListener,
            onSwapGatewayHelpClickListener,
            shouldNotSupportIqbWithAcb
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only EnvoyDeviceCountViewHolder is ever created above, so this branch handles every row;
        // any other holder type would be left unbound.
        when (holder) {
            is EnvoyDeviceCountViewHolder -> {
                // position stays below data.size because getItemCount reports that size.
                holder.setData(data[position], position)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Declared inner so it can read the outer adapter's current isHemsAdded each time it binds.
     */
    inner class EnvoyDeviceCountViewHolder(
        private val itemBinding: ItemViewDeviceCountBinding,
        private val onCountClickListener: CountClickListener,
        private val onHelpClickListener: HelpClickListener,
        private val onCertificationCheckListener: CertificationCheckListener,
        private val onIncrementGeneratorListener: IncreaseGeneratorListener,
        private val onGeneratorTokenUpdateListener: GeneratorTokenListener,
        private val onManageGeneratorTokenListener: ManageGeneratorTokenUpdateListener,
        private val onSwapGatewayClickListener: View.OnClickListener,
        private val onSwapGatewayHelpClickListener: View.OnClickListener,
        private val shouldNotSupportIqbWithAcb: Boolean
    ) : RecyclerView.ViewHolder(itemBinding.root) {

        init {
            // The layout manager is set once per holder because holders are reused, while the
            // nested adapter is replaced on every bind.
            itemBinding.rvDeviceCount.layoutManager = LinearLayoutManager(
                itemBinding.root.context,
                LinearLayoutManager.VERTICAL, false
            )
        }

        fun setData(deviceCountInfo: EnvoyDeviceCount, position: Int) {
            // For position 0 and serial "123", the title is the uppercased envoy string followed
            // by " 1 - 123"; an empty serial leaves off the " - " part. Locale.ROOT keeps the
            // uppercasing the same whatever the device locale.
            var name =
                "${
                    itemBinding.root.context.getString(R.string.envoy).uppercase(Locale.ROOT)
                } ${position + 1}" +
                        if (deviceCountInfo.envoySerialNumber != "") " - ${deviceCountInfo.envoySerialNumber}" else ""
            // Storage envoys get the uppercased storage string in parentheses after the number and
            // serial.
            if (deviceCountInfo.isEnsemble) {
                name += " (${itemBinding.root.context.getString(R.string.storage).uppercase(Locale.ROOT)})"
            }
            itemBinding.tvName.text = name

            // An unassociated entry replaces the whole title, so the name built above is not shown
            // for it.
            if(deviceCountInfo.isUnassociated)
                itemBinding.tvName.text = itemBinding.root.context.getString(R.string.standalone_devices).uppercase(Locale.ROOT)


            // Both branches set visibility because a recycled holder would otherwise keep the
            // state of the row it showed before.
            if(deviceCountInfo.showSwapGateway) {
                itemBinding.tvSwap.visibility = View.VISIBLE
                itemBinding.ivHelp.visibility = View.VISIBLE
            }
            else {
                itemBinding.tvSwap.visibility = View.GONE
                itemBinding.ivHelp.visibility = View.GONE
            }

            // Clicks are forwarded with the tapped view only, so the host gets no position for
            // swap or help taps.
            itemBinding.tvSwap.setOnClickListener {
                onSwapGatewayClickListener.onClick(it)
            }
            itemBinding.ivHelp.setOnClickListener {
                onSwapGatewayHelpClickListener.onClick(it)
            }


            // Each bind copies deviceCountList into a new ArrayList and builds a fresh nested
            // adapter, so the inner list never shares the entry's list object.
            val deviceAdapter = DeviceTypeAdapter(
                ArrayList(deviceCountInfo.deviceCountList),
                isHemsAdded,
                object : CountUpdateListener {
                    override fun onCountUpdate(deviceCount: DeviceCount) {
                        // position is the value captured at bind time and is sent with envoyIndex,
                        // so the host gets both the card slot and the envoy's own index.
                        onCountClickListener.onCountUpdate(position, deviceCount, deviceCountInfo.envoyIndex)
                    }
                },
                object : HelpIconClickListener {
                    override fun onHelpIconClicked(deviceType: DeviceCount) {
                        onHelpClickListener.onHelpIconClicked(position, deviceType)
                    }
                },
                object : EnsembleCertificateVerification.CheckCertificationListener {
                    // The nested adapter waits for this result, which the host returns directly.
                    override fun checkCertification(deviceType: String): CheckCertificationResultType {
                        return onCertificationCheckListener.checkCertification(deviceType)
                    }

                    override fun showNeedCertificationDialog(deviceCount: DeviceCount) {
                        onCertificationCheckListener.showNeedCertificationDialog(deviceCount)
                    }

                    override fun showSelectOtherCertifiedUserDialog(
                        deviceCount: DeviceCount,
                        onConfirmationListener: EnsembleCertificateVerification.CertificationConfirmationListener
                    ) {
                        onCertificationCheckListener.showSelectOtherCertifiedUserDialog(
                            deviceCount,
                            onConfirmationListener
                        )
                    }

                },
                object : IncrementGeneratorListener {
                    // The String argument is passed through unchanged with the card position; a
                    // null token return is left for the nested adapter to handle.
                    override fun incrementGenerator(deviceCount: String): Constants.GeneratorToken? {
                        return onIncrementGeneratorListener.incrementGenerator(position, deviceCount)
                    }
                },
                object : GeneratorTokenUpdateListener {
                    override fun onGeneratorTokenUpdate(): Constants.GeneratorToken? {
                        return onGeneratorTokenUpdateListener.onGeneratorTokenUpdate(position)
                    }
                },
                object : ManageGeneratorTokenListener {
                    override fun onManageToken() {
                        onManageGeneratorTokenListener.onManageToken(position)
                    }
                },
                shouldNotSupportIqbWithAcb
            )
            // Setting a new adapter drops the one from the holder's previous bind.
            itemBinding.rvDeviceCount.adapter = deviceAdapter
        }
    }
}
