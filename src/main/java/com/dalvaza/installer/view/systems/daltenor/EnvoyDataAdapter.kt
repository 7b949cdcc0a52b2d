/*
 * Binds a flat list of DeviceAndArrayInfo to a RecyclerView with two row kinds: AddNotesInfo items
 * get a single notes row, and every other item gets an expandable envoy group row. Each envoy row
 * builds its title from the item's index, shows or hides its nested device list from showRV, and
 * installs a fresh nested DeviceAndArrayAdapter on every bind. Clicks are only forwarded to the
 * constructor callbacks with the group index and adapter position. The adapter never changes
 * showRV or notifies itself, so the owner must update the data and rebind for a click to have a
 * visible effect.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.RvItemTextViewBinding
import com.dalvaza.installer.model.data.DeviceAndArrayInfo
import com.dalvaza.installer.model.data.DeviceAndArrayInfo.AddNotesInfo
import com.dalvaza.installer.model.data.DeviceAndArrayInfo.EnvoyInfo
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.showHideIcon

class EnvoyDataAdapter(
    private val data: List<DeviceAndArrayInfo>,
    private val onDeviceItemClickListener: (deviceType: DeviceType?, index: Int, envoyIndex: Int) -> Unit,
    private val onChangeGatewayListener: (envoyIndex: Int) -> Unit,
    private val onExpandClickListener: (index: Int, isExpanded: Boolean, removeEnvoyLiveViewHolder: Int) -> Unit,
    private val onNotesClickListener: View.OnClickListener,
    private val onScanDeviceClickListener: ((deviceType: DeviceType?, index: Int, envoyIndex: Int) -> Unit),
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Recomputed on every envoy bind and read only inside setData; its initial 0 is overwritten
     * before any use.
     */
    private var lastEnvoyPosition = 0
    /**
     * Only AddNotesInfo maps to the notes type; every other subclass, including non-envoy items,
     * maps to the regular type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data[position] is AddNotesInfo) NOTES_VIEW_TYPE_POSITION else REGULAR_VIEW_TYPE_POSITION
    }

    /**
     * The holder type follows getItemViewType, so a notes holder always receives an AddNotesInfo
     * item; envoy rows also need the position for their title number and callbacks.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EnvoyDataViewHolder -> {
                holder.setData(data[position],position)
            }
            is AddNotesViewHolder -> {
                holder.setData(data[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            NOTES_VIEW_TYPE_POSITION -> {
                val rvItem = RvItemTextViewBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                // For notes rows the bottom divider is narrowed to WRAP_CONTENT instead of the
                // width the layout declares.
                val layoutParams = rvItem.dividerLineBottom.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                rvItem.dividerLineBottom.layoutParams = layoutParams
                return AddNotesViewHolder(rvItem, onNotesClickListener)
            }
            REGULAR_VIEW_TYPE_POSITION -> {
                val rvItem = LayoutInflater.from(parent.context).inflate(R.layout.item_view_envoy_data, parent, false)
                return EnvoyDataViewHolder(
                    rvItem,
                    onDeviceItemClickListener,
                    onChangeGatewayListener,
                    onExpandClickListener,
                    onScanDeviceClickListener
                )
            }
            else -> {
                // Any view type other than the two defined ones falls back to the envoy row
                // layout.
                val rvItem = LayoutInflater.from(parent.context).inflate(R.layout.item_view_envoy_data, parent, false)
                return EnvoyDataViewHolder(
                    rvItem,
                    onDeviceItemClickListener,
                    onChangeGatewayListener,
                    onExpandClickListener,
                    onScanDeviceClickListener
                )
            }
        }
    }

    /**
     * An empty list produces no rows, so no setData call ever sees an empty list.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * These constructor parameters shadow the adapter's properties of the same names; the holder
     * uses the copies passed in here.
     */
    inner class EnvoyDataViewHolder(
        itemView: View,
        onDeviceItemClickListener: (DeviceType?, Int, Int) -> Unit,
        onChangeGatewayListener: (Int) -> Unit,
        onExpandClickListener: ((index: Int, isExpanded: Boolean, removeEnvoyLiveViewHolder: Int) -> Unit),
        onScanDeviceClickListener: ((deviceType: DeviceType?, index: Int, envoyIndex: Int) -> Unit)
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * The layout manager is attached once per holder, while the nested adapter is replaced on
         * each bind.
         */
        init {
            val rvDeviceArray = itemView.findViewById<RecyclerView>(R.id.rvDeviceArray)
            rvDeviceArray?.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
        }

        /**
         * Does nothing unless the item is an EnvoyInfo, so rows bound to other item kinds keep
         * whatever state they had before.
         */
        fun setData(
            deviceAndArrayInfo: DeviceAndArrayInfo,
            position: Int
        ) {
            if (deviceAndArrayInfo is EnvoyInfo) {
                val tvName = itemView.findViewById<TextView>(R.id.tvName)
                val index = deviceAndArrayInfo.index

                // Negative indexes mark the non-envoy device groups
                tvName.text = when (index) {
                    // The number shown comes from the adapter position, not the index. For
                    // example, at position 0 with isEnsembleGateway the title is "ENVOY 1
                    // (STORAGE)". Positive indexes use the same numbering without the storage
                    // suffix.
                    0 -> {
                        val showGateway = if (deviceAndArrayInfo.isEnsembleGateway)
                            " (${itemView.context.getString(R.string.storage).uppercase()})"
                        else
                            ""
                        "${itemView.context.getString(R.string.envoy).uppercase()} ${position + 1}${showGateway}"
                    }
                    -2 -> {
                        itemView.context.getString(R.string.integrator_gateway).uppercase()
                    }
                    -3 -> {
                        itemView.context.getString(R.string.hems).uppercase()
                    }
                    -1 -> {
                        itemView.context.getString(R.string.standalone_devices).uppercase()
                    }
                    -4 -> {
                        itemView.context.getString(R.string.iq_ev_charger).uppercase()
                    }
                    else -> {
                        "${itemView.context.getString(R.string.envoy).uppercase()} ${position+1}"
                    }
                }

                // showRV alone decides expansion: the minus icon means expanded and the plus icon
                // means collapsed.
                if (deviceAndArrayInfo.showRV) {
                    itemView.findViewById<RelativeLayout>(R.id.expandable_layout).visibility =
                        View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.tvExpand)
                        .setImageResource(R.drawable.ic_minus)
                } else {
                    itemView.findViewById<RelativeLayout>(R.id.expandable_layout).visibility =
                        View.GONE
                    itemView.findViewById<ImageView>(R.id.tvExpand)
                        .setImageResource(R.drawable.ic_plus)
                }

                // A device click forwards the clicked DeviceType with the group index and row
                // position, while the change-gateway action forwards only the group index.
                val rvDeviceArray = itemView.findViewById<RecyclerView>(R.id.rvDeviceArray)
                rvDeviceArray.adapter = DeviceAndArrayAdapter(
                    deviceAndArrayInfo.deviceList, false,
                    {
                        onDeviceItemClickListener(it, deviceAndArrayInfo.index, position)
                    },
                    {
                        onChangeGatewayListener(deviceAndArrayInfo.index)
                    }
                )
                // Reports the opposite of the current showRV as the requested state and passes the
                // position twice. For example, showRV true at position 2 calls
                // onExpandClickListener(2, false, 2).
                itemView.setOnClickListener {
                    if (deviceAndArrayInfo.showRV) {
                        onExpandClickListener(position, false, position)
                    } else {
                        onExpandClickListener(position, true, position)
                    }
                }

                // The scan prompt appears only when scanDeviceMessage is non-empty; the button is
                // then labelled with scanDeviceType.
                if (deviceAndArrayInfo.scanDeviceMessage != "") {
                    itemView.findViewById<TextView>(R.id.tvScanDeviceMessage).visibility =
                        View.VISIBLE
                    itemView.findViewById<AppCompatButton>(R.id.btnScanDevice).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvScanDeviceMessage).text = deviceAndArrayInfo.scanDeviceMessage
                    itemView.findViewById<AppCompatButton>(R.id.btnScanDevice).text = deviceAndArrayInfo.scanDeviceType
                } else {
                    itemView.findViewById<TextView>(R.id.tvScanDeviceMessage).visibility =
                        View.GONE
                    itemView.findViewById<AppCompatButton>(R.id.btnScanDevice).visibility =
                        View.GONE
                }

                // Attached even when the button is hidden; it passes the item's unScannedDevice
                // together with the group index and row position.
                itemView.findViewById<AppCompatButton>(R.id.btnScanDevice).setOnClickListener {
                    onScanDeviceClickListener(deviceAndArrayInfo.unScannedDevice, deviceAndArrayInfo.index, position)
                }

                // The last envoy row is the final element, or the one before it when the list ends
                // with the notes row. For example, size 4 ending in AddNotesInfo gives 2.
                lastEnvoyPosition = if (data[data.size - 1] is AddNotesInfo)
                    data.size - 2
                else
                    data.size - 1
                // The spacer is hidden only on the last envoy row, so the gap appears between
                // groups but not after the final one.
                if (position == lastEnvoyPosition) {
                    itemView.findViewById<View>(R.id.emptyView).visibility = View.GONE
                } else {
                    itemView.findViewById<View>(R.id.emptyView).visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * The label, icon and click listener are fixed once at creation; binding only updates the view
     * tags.
     */
    inner class AddNotesViewHolder(
        private val itemBinding: RvItemTextViewBinding,
        onClickListener: View.OnClickListener
    ) : RecyclerView.ViewHolder(itemBinding.root) {

        init {
            itemBinding.textContent.text = itemBinding.root.context.getString(R.string.add_site_notes_pics)
            itemBinding.textContent.showHideIcon(
                itemBinding.root.context,
                true,
                R.drawable.ic_chevron_right,
                R.color.black,
                3
            )
            // The same listener is set on the root and the text view, so a click on either reaches
            // it.
            itemBinding.root.setOnClickListener(onClickListener)
            itemBinding.textContent.setOnClickListener(onClickListener)
        }

        /**
         * Both clicked views carry the item's deviceType as a tag, so the shared listener can read
         * which row was tapped; a non-AddNotesInfo item leaves the old tags in place.
         */
        fun setData(deviceAndArrayInfo: DeviceAndArrayInfo) {
            if (deviceAndArrayInfo is AddNotesInfo) {
                itemBinding.root.tag = deviceAndArrayInfo.deviceType
                itemBinding.textContent.tag = deviceAndArrayInfo.deviceType
            }
        }
    }

    /**
     * View type codes returned by getItemViewType: 0 for envoy rows and 1 for the notes row.
     */
    companion object {
        private const val NOTES_VIEW_TYPE_POSITION = 1
        private const val REGULAR_VIEW_TYPE_POSITION = 0
    }
}
