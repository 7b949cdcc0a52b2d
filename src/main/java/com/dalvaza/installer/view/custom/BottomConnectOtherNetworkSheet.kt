/*
 * Shows a bottom-anchored dialog with two collapsible sections: one picks a network from the
 * supplied list, the other takes an SSID, security mode, WPA algorithm and password for another
 * network. Tapping a list row stores the row's item in wifiCurrentItem and redraws the list, and
 * that section's Done reports the item with its index to wifiListSelectListener. The security and
 * algorithm fields open option sheets tagged 18 and 19, whose picks come back through
 * onBottomOptionsSelected into the two selected-option fields. Connect validates the form, builds
 * a Site and hands it to wifiConnectClickListener. Both result paths then dismiss the dialog.
 */
package com.dalvaza.installer.view.custom

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.DialogBottomConnectOtherNetworkBinding
import com.dalvaza.installer.databinding.ItemViewOptionBinding
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.envoy.Site
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.FileUtils
import timber.log.Timber

/**
 * Serves as its own option-sheet listener for WifiOption picks, which is why `this` is passed when
 * the security and algorithm sheets are shown.
 */
class BottomConnectOtherNetworkSheet<T : Option>(private val items: List<T>? = null) :
    DialogFragment(),
    BottomOptionsSheet.BottomOptionsSelected<BottomConnectOtherNetworkSheet.WifiOption> {

    interface WifiListOptionSelectedListener<T : Option> {
        fun onWifiListOptionSelected(requestType: Int, option: T?, position: Int)
    }

    interface WifiConnectClickListener {
        fun onWifiConnectClick(network: Site, password: String)
    }

    /**
     * Set in onCreateView, so every helper that touches it works only after the view is inflated.
     */
    private lateinit var binding: DialogBottomConnectOtherNetworkBinding

    var wifiListSelectListener: WifiListOptionSelectedListener<T>? = null
    var wifiConnectClickListener: WifiConnectClickListener? = null
    /**
     * Passed back unchanged as the request type in returnResult, so a caller can tell which dialog
     * produced the result; it stays -1 if never set.
     */
    var wifiDialogType: Int = -1
    /**
     * The highlighted row of the list section, compared with equals against each bound item to
     * decide which row gets the orange text and tick.
     */
    var wifiCurrentItem: T? = null

    /**
     * Null until the user picks from the security sheet; the Site then falls back to
     * Security.NONE.value.
     */
    private var selectedSecurityOption: WifiOption? = null
    private var selectedWpaAlgorithmOption: WifiOption? = null

    enum class Security(val key: String = "None", val value: String = "Open/Unsecured") {
        NONE("None", "Open/Unsecured"),
        WEP("WEP", "WEP"),
        WPA_PSK("WPA_PSK", "WPA Personal"),
        WPA2_PSK("WPA2_PSK", "WPA2 Personal");

        companion object {
            /**
             * Both constructor arguments are the enum's value, so each option's title and uniqueId
             * are the display text, e.g. WPA_PSK gives "WPA Personal" for both.
             */
            fun optionsList(): MutableList<WifiOption> {
                return ArrayList<WifiOption>().apply {
                    Security.values().forEach { selectedOption ->
                        add(
                            WifiOption(
                                selectedOption.value, selectedOption.value
                            )
                        )
                    }
                }
            }
        }
    }

    enum class WpaAlgorithm(val key: String = "None", val value: String = "NONE") {

        NONE("None", "NONE"),
        TKIP_CCMP("TKIP+CCMP", "TKIP + CCMP"),
        CCMP("CCMP", "CCMP"),
        TKIP("TKIP", "TKIP");

        companion object {
            /**
             * Builds options the same way as Security.optionsList, so TKIP_CCMP yields title and
             * uniqueId "TKIP + CCMP", not its key "TKIP+CCMP".
             */
            fun optionsList(): MutableList<WifiOption> {
                return ArrayList<WifiOption>().apply {
                    WpaAlgorithm.values().forEach { selectedOption ->
                        add(
                            WifiOption(
                                selectedOption.value, selectedOption.value
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Maps the first constructor argument to title and the second to uniqueId.
     */
    class WifiOption(private val key: String, val value: String) : Option() {
        override val uniqueId: String
            get() = value

        override val title: String
            get() = key
    }

    /**
     * Checks the fields in order and stops at the first whose trimmed text is empty, marking it
     * required and focusing it, so only one error shows at a time.
     */
    private fun isValidNetwork(
        etSsid: EditText,
        etSecurity: EditText,
        etWpaAlgorithm: EditText
    ): Boolean {
        if (etSsid.text.toString().trim().isEmpty()) {
            etSsid.error = getString(R.string.field_required)
            etSsid.requestFocus()
            return false
        }
        if (etSecurity.text.toString().trim().isEmpty()) {
            etSecurity.error = getString(R.string.field_required)
            etSecurity.requestFocus()
            return false
        }
        if (etWpaAlgorithm.text.toString().trim().isEmpty()) {
            etWpaAlgorithm.error = getString(R.string.field_required)
            etWpaAlgorithm.requestFocus()
            return false
        }
        return true
    }

    //all logic for toggling stuff
    private fun openCloseStack(
        networkTvDoneVisibility: Int,
        otherNetworkTvDoneVisibility: Int,
        networkDrawableImage: Int,
        otherNetworkDrawableImage: Int,
        networkBodyVisibility: Int,
        otherNetworkBodyVisibility: Int,
    ) {
        binding.layoutSelectNetworkStack.tvDone.visibility = networkTvDoneVisibility
        binding.layoutConnectOtherNetworkStack.tvDone.visibility = otherNetworkTvDoneVisibility

        binding.layoutSelectNetworkStack.chevron.setImageResource(networkDrawableImage)
        binding.layoutConnectOtherNetworkStack.chevron.setImageResource(otherNetworkDrawableImage)

        binding.layoutSelectNetworkBody.root.visibility = networkBodyVisibility
        binding.layoutConnectOtherNetworkBody.root.visibility = otherNetworkBodyVisibility
    }

    /**
     * Toggles the two sections by looking only at the select-network body: if it is GONE, that
     * section opens (Done shown, up arrow) and the other closes; otherwise the reverse. Both
     * headers call this, so tapping either header always swaps which section is open.
     */
    private fun openCloseStackLogic() {
        if (binding.layoutSelectNetworkBody.root.visibility == View.GONE) {
            openCloseStack(
                View.VISIBLE,
                View.GONE,
                R.drawable.ic_arrow_drop_up,
                R.drawable.ic_arrow_drop_down,
                View.VISIBLE,
                View.GONE
            )
        } else {
            openCloseStack(
                View.GONE,
                View.VISIBLE,
                R.drawable.ic_arrow_drop_down,
                R.drawable.ic_arrow_drop_up,
                View.GONE,
                View.VISIBLE
            )
        }
    }

    /**
     * The index is -1 when items is null or holds no element equal to wifiCurrentItem, including
     * when nothing was tapped and the item is null.
     */
    private fun returnResult() {
        wifiListSelectListener?.onWifiListOptionSelected(
            wifiDialogType,
            wifiCurrentItem,
            items?.indexOf(wifiCurrentItem) ?: -1
        )
        dismiss()
    }

    private fun setUpClickListeners() {
        // Request code 18 here must match the branch in onBottomOptionsSelected that stores the
        // security pick.
        binding.layoutConnectOtherNetworkBody.tilSecurity.editText?.setOnClickListener {
            DialogUtils.showBottomSheet(childFragmentManager,
                getString(R.string.security),
                selectedSecurityOption,
                Security.optionsList(),
                18,
                this
            )
        }

        // Request code 19 pairs with the WPA algorithm branch in onBottomOptionsSelected.
        binding.layoutConnectOtherNetworkBody.tilWpaAlgorithm.editText?.setOnClickListener {
            DialogUtils.showBottomSheet(
                childFragmentManager,
                getString(R.string.wpa_algorithm),
                selectedWpaAlgorithmOption,
                WpaAlgorithm.optionsList(),
                19,
                this
            )
        }

        binding.layoutConnectOtherNetworkStack.tvDone.setOnClickListener {
            // These fields use the `!!` operator, so the click throws if the layout lacks an
            // EditText inside any of them.
            val tilSsidEditText = binding.layoutConnectOtherNetworkBody.tilNameEssid.editText!!
            val tilSecurityEditText = binding.layoutConnectOtherNetworkBody.tilSecurity.editText!!
            val tilWpaAlgorithmEditText =
                binding.layoutConnectOtherNetworkBody.tilWpaAlgorithm.editText!!

            if (!isValidNetwork(tilSsidEditText, tilSecurityEditText, tilWpaAlgorithmEditText))
                return@setOnClickListener


            // The enum values stored here come from the sheet selections, not from the text
            // fields. secured is true when the trimmed password is non-empty, so a password of
            // only spaces counts as unsecured.
            val site = Site().apply {
                mac = ""
                ssid = binding.layoutConnectOtherNetworkBody.tilNameEssid.editText?.text.toString()
                    .trim()
                securityMode = selectedSecurityOption?.value ?: Security.NONE.value
                encryptionType = selectedWpaAlgorithmOption?.value ?: WpaAlgorithm.NONE.value
                secured =
                    binding.layoutConnectOtherNetworkBody.tilPassword.editText!!.text.toString()
                        .trim().isNotEmpty()
            }

            Timber.w("Network Stuff")

            // The password is passed untrimmed, unlike the SSID and the secured check.
            wifiConnectClickListener?.onWifiConnectClick(
                site,
                binding.layoutConnectOtherNetworkBody.tilPassword.editText?.text.toString(),
            )
            dismiss()
        }


        binding.layoutSelectNetworkStack.root.setOnClickListener {
            openCloseStackLogic()
        }

        binding.layoutConnectOtherNetworkStack.root.setOnClickListener {
            openCloseStackLogic()
        }
    }

    /**
     * Starts with the select-network section as the only one whose Done can show. Both fields are
     * prefilled with the NONE keys so validation passes without a pick.
     */
    private fun setUpDefaults() {
        // set text to default
        binding.layoutSelectNetworkStack.tvTitle.text = getString(R.string.select_network)
        binding.layoutConnectOtherNetworkStack.tvDone.visibility = View.GONE
        binding.layoutConnectOtherNetworkStack.tvTitle.text =
            getString(R.string.connect_other_network)
        binding.layoutConnectOtherNetworkStack.tvDone.text = getString(R.string.connect)
        binding.layoutConnectOtherNetworkBody.tilSecurity.editText?.setText(Security.NONE.key)
        binding.layoutConnectOtherNetworkBody.tilWpaAlgorithm.editText?.setText(WpaAlgorithm.NONE.key)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The transparent window background lets the layout's own shape show, and bottom gravity
        // anchors it like a bottom sheet.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.BOTTOM
        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogBottomConnectOtherNetworkBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        val displayMetrics = DisplayMetrics()
        // Only runs when attached to an activity; otherwise the metrics stay at zero width.
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val deviceWidth = displayMetrics.widthPixels
        // Stretches the dialog to the full display width while its height follows its content.
        dialog?.window?.setLayout(deviceWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.layoutSelectNetworkBody.rvOptions.layoutManager =
            LinearLayoutManager(context)
        // Each row's tag holds its item (set in setData), so the click reads it back as T. A full
        // rebind then moves the highlight from the old row to the new one.
        binding.layoutSelectNetworkBody.rvOptions.adapter = WifiOptionAdapter(items, View.OnClickListener {
                wifiCurrentItem = it.tag as T
                try {
                    binding.layoutSelectNetworkBody.rvOptions.adapter?.notifyDataSetChanged()
                }
                catch (e: Exception){}
            })
        binding.layoutSelectNetworkStack.tvDone.setOnClickListener {
                returnResult()
            }

        // Defaults are set before listeners are attached.
        setUpDefaults()
        setUpClickListeners()
    }

    /**
     * Puts the check icon at the end of the text when showTick is true and clears all compound
     * drawables otherwise; does nothing when the fragment has no context.
     */
    private fun showTickMark(checkBox: TextView?, showTick: Boolean) {
        context?.let { ctx ->
            if (showTick) {
                checkBox?.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(ctx, R.drawable.ic_check_m),
                    null
                )
            } else {
                checkBox?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

        }
    }

    /**
     * A null option clears the stored selection but leaves the field text as it was.
     */
    override fun onBottomOptionsSelected(requestType: Int, option: WifiOption?, position: Int) {
        if (requestType == 18) {
            selectedSecurityOption = option
            option?.let {
                binding.layoutConnectOtherNetworkBody.tilSecurity.editText?.setText(option.value)
            }
        }
        if (requestType == 19) {
            selectedWpaAlgorithmOption = option
            option?.let {
                binding.layoutConnectOtherNetworkBody.tilWpaAlgorithm.editText?.setText(option.value)
            }
        }
    }

    inner class WifiOptionAdapter(
        private val dataSet: List<T>?,
        private val onClickListener: View.OnClickListener,
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * A copy taken at construction, so later changes to the items list do not reach the
         * adapter until it is rebuilt; null data gives zero rows.
         */
        private val localDataSet = dataSet?.let { ArrayList<T>(it) }

        inner class WifiOptionViewHolder(
            private val itemBinding: ItemViewOptionBinding,
            private val onClickListener: View.OnClickListener,
        ) : RecyclerView.ViewHolder(itemBinding.root) {


            /**
             * The method's own T bound to Option hides the sheet's T, so any Option can be bound
             * here.
             */
            fun <T : Option> setData(data: T?) {
                itemBinding.cbItemName.text = FileUtils.unicodetoascii(data?.title ?: "")
                itemBinding.cbItemName.setTextColor(
                    ContextCompat.getColor(
                        itemBinding.root.context, if (wifiCurrentItem == data)
                            R.color.dusty_orange
                        else
                            R.color.greyish_brown
                    )
                )
                showTickMark(itemBinding.cbItemName, wifiCurrentItem == data)

                itemBinding.root.tag = data
                // The subtitle row shows only when the item has a subtitle; a null subTitle or
                // null item hides it.
                itemBinding.tvSubTitle.visibility = data?.subTitle?.let { subTitle ->
                    itemBinding.tvSubTitle.text = subTitle
                    View.VISIBLE
                } ?: View.GONE

                // Signal bars appear only for Site items whose bars is not -1, e.g. bars = 3 shows
                // the view at level 3.
                itemBinding.currentNetworkWifiView.visibility = if (data is Site && data.bars != -1) {
                    itemBinding.currentNetworkWifiView.signalLevel = data.bars
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // The same listener is shared by all rows; it tells rows apart by the tag set
                // above.
                itemBinding.root.setOnClickListener(onClickListener)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Every holder comes from onCreateViewHolder, so this check only guards the cast
            // needed to call setData.
            if (holder is BottomConnectOtherNetworkSheet<*>.WifiOptionAdapter.WifiOptionViewHolder) {
                holder.setData(localDataSet?.get(position))
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            return WifiOptionViewHolder(
                ItemViewOptionBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ), onClickListener
            )
        }

        override fun getItemCount(): Int {
            return localDataSet?.size ?: 0
        }
    }

}
