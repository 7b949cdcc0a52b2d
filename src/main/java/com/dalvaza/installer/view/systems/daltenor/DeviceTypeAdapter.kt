/*
 * Shows one row per DeviceCount entry in a RecyclerView, each with a styled device name, optional
 * help and token actions, and a CounterView that edits the entry's count. The adapter keeps one
 * list that every holder reads, and it holds the same DeviceCount objects the rows write to, so
 * one row's mixing checks see counts set in other rows. Each counter change runs through
 * onViewUpdate in a fixed order: the inverter mixing check, the battery mixing check when enabled,
 * the HEMS removal guard, and then, for increments, a certification step. That step reports the
 * count, undoes the increment, or asks for confirmation through a dialog.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.ui.text.font.FontFamily
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewSystemCountsBinding
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.DeviceCount
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.CheckCertificationResultType
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.EnsembleCertificateVerification.CertificationConfirmationListener
import com.dalvaza.installer.utils.EnsembleCertificateVerification.CheckCertificationListener
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.custom.CounterView
import timber.log.Timber

/**
 * Binds DeviceCount rows to DeviceViewHolder and passes every listener and flag through to each
 * holder unchanged.
 */
class DeviceTypeAdapter(
    private var data: ArrayList<DeviceCount>,
    private val isHemsAdded: Boolean,
    private val onCountUpdateListener: CountUpdateListener,
    private val helpClickListener: HelpIconClickListener,
    private val checkCertificationListener: CheckCertificationListener,
    private val incrementGeneratorListener: IncrementGeneratorListener,
    private val generatorTokenUpdateListener: GeneratorTokenUpdateListener,
    private val manageGeneratorTokenListener: ManageGeneratorTokenListener,
    private val shouldNotSupportIqbWithAcb: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var viewHolderList: ArrayList<DeviceViewHolder> = ArrayList(data.size)
    /**
     * Copies the references, not the entries, so a count written through a holder's DeviceCount
     * also shows in this list.
     */
    private val holderData: ArrayList<DeviceCount> = ArrayList(data)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DeviceViewHolder) {
            try {
                // Binds the row first, so the row is drawn even if recording the holder below
                // fails.
                holder.setData(data[position])
                // add(position, ...) throws IndexOutOfBoundsException when position is larger than
                // the list's current size; the catch below only logs it, and the row stays bound.
                viewHolderList.add(position, holder)
            } catch (ie: IndexOutOfBoundsException) {
                Timber.e("Index out of Bounds Exception")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding =
            ItemViewSystemCountsBinding.inflate(inflater, parent, false)

        // Each holder shares one list that setData refreshes, so existing holders check mixing
        // rules against the current entries.
        return DeviceViewHolder(
            holderData, isHemsAdded, binding, onCountUpdateListener, helpClickListener,
            checkCertificationListener, incrementGeneratorListener, generatorTokenUpdateListener,
            manageGeneratorTokenListener, shouldNotSupportIqbWithAcb
        )
    }

    /**
     * Counts rows from the adapter's own reference, which setData swaps, not from the shared
     * holder list.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Swaps the reference and refreshes the list shared with holders. The RecyclerView is not
     * told, so the caller must notify it for the change to show.
     */
    fun setData(data: ArrayList<DeviceCount>) {
        this.data = data
        holderData.clear()
        holderData.addAll(data)
    }

    /**
     * Holds one row and applies the mixing, HEMS and certification rules to its counter. The data
     * list is the adapter's shared list, read only by the two mixing checks.
     */
    class DeviceViewHolder(
        private val data: ArrayList<DeviceCount>, val isHemsAdded: Boolean,
        private val itemBinding: ItemViewSystemCountsBinding,
        private val onCountUpdateListener: CountUpdateListener,
        private val onClickListener: HelpIconClickListener,
        private val checkCertificationListener: CheckCertificationListener,
        private val incrementGeneratorListener: IncrementGeneratorListener,
        private val generatorTokenUpdateListener: GeneratorTokenUpdateListener,
        private val manageGeneratorTokenListener: ManageGeneratorTokenListener,

        private val shouldNotSupportIqbWithAcb: Boolean,
    ) : RecyclerView.ViewHolder(itemBinding.root) {
        private var counterView: CounterView? = null
        /**
         * Rebuilds the row for the given entry; listeners are set again on every bind, so a
         * recycled holder acts only on its newest entry.
         */
        fun setData(deviceCount: DeviceCount) {
            val context = itemBinding.root.context

            val spannable = SpannableString(deviceCount.deviceType)
            // The name is split at its first "(": for a name like "Abc (Xy)", "(" is at index 4,
            // so the grey, 0.75-size styling covers indices 4 up to the length, 8.
            val openBracket: Int = deviceCount.deviceType.indexOf("(")
            counterView = itemBinding.counterView
            // Names with no "(" get no spans and show as plain text.
            if (openBracket > -1) {
                val colorSpan = ForegroundColorSpan(
                    ContextCompat.getColor(context, R.color.grey_with_opacity)
                )
                spannable.setSpan(
                    colorSpan,
                    openBracket,
                    deviceCount.deviceType.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val relativeSpan = RelativeSizeSpan(0.75f)
                spannable.setSpan(
                    relativeSpan,
                    openBracket,
                    deviceCount.deviceType.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(
                    FontFamily.SansSerif,
                    openBracket,
                    deviceCount.deviceType.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            itemBinding.tvDeviceType.text = spannable

            itemBinding.tvDeviceAction.apply {
                // The manage action shows only on the generator row and only while the token
                // listener reports ASSIGNED_TO_SITE; the listener is asked again on every bind.
                visibility = if (deviceCount.deviceType == DeviceType.GENERATOR.value &&
                    generatorTokenUpdateListener.onGeneratorTokenUpdate() == Constants.GeneratorToken.ASSIGNED_TO_SITE
                ) View.VISIBLE
                else View.GONE
                setOnClickListener {
                    manageGeneratorTokenListener.onManageToken()
                }
            }

            itemBinding.ivExtenderHelp.apply {
                // The help icon shows only for the extender, load control kit and string inverter
                // rows, matched against localized strings; the click handler is set either way but
                // only reachable when visible.
                visibility = if (deviceCount.deviceType == context.getString(R.string.extender) ||
                    deviceCount.deviceType == context.getString(R.string.load_control_kit) ||
                    deviceCount.deviceType == context.getString(R.string.string_inverter)
                ) View.VISIBLE
                else View.GONE

                setOnClickListener {
                    onClickListener.onHelpIconClicked(deviceCount)
                }
            }

            itemBinding.counterView.apply {
                counterEnabled = deviceCount.isEnabled
                gateway = false
                // A negative minValue means no fixed minimum, so the current count becomes the
                // floor: minValue -1 with count 3 gives minCount 3, and minValue 2 with count 0
                // gives minCount 2.
                minCount = if (deviceCount.minValue > -1) deviceCount.minValue
                else deviceCount.count
                maxCount = deviceCount.maxVal
                // Raises a count below the floor up to it, so minValue 2 and count 0 show 2 on the
                // counter, while deviceCount.count stays 0 until the counter reports a change.
                val counter = if (deviceCount.count < minCount) minCount else deviceCount.count
                counterValue = counter
                setCountChangeListener(object : CounterView.CountChangeListener {
                    override fun onCountChange(value: Int, lastCounter: Int) {
                        // Writes into the shared DeviceCount, so the mixing checks in other rows
                        // see this count at once.
                        deviceCount.count = value
                        deviceCount.lastCount = lastCounter
                    }

                    // Each check below may change the counter and count before the next one runs,
                    // so the order sets which rule wins when several apply.
                    override fun onViewUpdate(view: CounterView) {
                        // A string inverter row is reset to 0 when any microinverter row has a
                        // count above 0, and the reverse; the toast explains why.
                        if (shouldStopInverterIncrement(context, deviceCount, data)) {
                            view.counterValue = 0
                            deviceCount.count = view.counter
                            Utility.showToast(
                                context,
                                context.getString(R.string.cant_add_string_micro_inverter_together),
                                Toast.LENGTH_SHORT
                            )
                        }

                        // Battery mixing is checked only when the adapter was built with this flag
                        // set; otherwise AC and IQ batteries can be counted together.
                        if (shouldNotSupportIqbWithAcb) {
                            if (shouldStopBatteryIncrement(deviceCount, data)) {
                                view.counterValue = 0
                                deviceCount.count = view.counter
                                Utility.showToast(
                                    context,
                                    context.getString(R.string.cant_add_iq_battery_acb_together),
                                    Toast.LENGTH_SHORT
                                )
                            }
                        }

                        // With HEMS present, a count the HEMS rules block for the site's country
                        // is put back to the counter's lastCounter, and deviceCount follows it.
                        if (isHemsAdded) {
                            val site = SiteDataManager.getInstance().site
                            val shouldBlockCountUpdate =
                                HemsUtils.shouldBlockDeviceCountRemoval(
                                    context, site?.country, deviceCount.deviceTypeRef, deviceCount.count
                                )
                            if (shouldBlockCountUpdate) {
                                showToastWhenHemsBlocking(context, deviceCount.deviceTypeRef)
                                view.counterValue = this@apply.lastCounter
                                deviceCount.count = this@apply.lastCounter
                            }
                        }

                        // Only an increment needs certification; any other change is reported
                        // straight to onCountUpdateListener at the end.
                        if (view.isIncremented) {
                            val certificationStatus =
                                checkCertificationListener.checkCertification(deviceCount.deviceType)
                            var isCountValid = false
                            // This first pass decides the counter value: only ALLOW keeps the
                            // increment, and every other result undoes it with decrementCounter.
                            when (certificationStatus) {
                                CheckCertificationResultType.ALLOW -> {
                                    // In the generator pricing flow an allowed increment must also
                                    // get a token from incrementGeneratorListener before it
                                    // counts.
                                    if (deviceCount.deviceType == DeviceType.GENERATOR.value &&
                                        SystemUtils.isGeneratorPricingFlow(
                                            context, SiteDataManager.getInstance().siteId
                                        )
                                    ) {
                                        val result = incrementGeneratorListener.incrementGenerator(
                                            deviceCount.deviceType
                                        )
                                        // NOT_AVAILABLE undoes the increment and leaves
                                        // isCountValid false, so nothing is reported for this
                                        // change.
                                        if (result == Constants.GeneratorToken.NOT_AVAILABLE) {
                                            view.decrementCounter()
                                            deviceCount.count = view.counter
                                            isCountValid = false
                                        } else isCountValid = true
                                    } else {
                                        isCountValid = true
                                    }
                                }

                                // The increment is undone now; isCountValid is set true so the
                                // second pass below opens the certification dialog.
                                CheckCertificationResultType.DENY -> {
                                    view.decrementCounter()
                                    deviceCount.count = view.counter
                                    isCountValid = true
                                }

                                CheckCertificationResultType.ASK_FOR_OTHERS_CERTIFICATION -> {
                                    view.decrementCounter()
                                    deviceCount.count = view.counter
                                    isCountValid = true
                                }

                                else -> {
                                    // Any other result also undoes the increment; the second pass
                                    // has no branch for it, so nothing more happens.
                                    view.decrementCounter()
                                    deviceCount.count = view.counter
                                    isCountValid = true
                                }
                            }

                            // This second pass acts on the same result: ALLOW reports the count,
                            // DENY and ASK_FOR_OTHERS_CERTIFICATION open dialogs, and
                            // NOT_AVAILABLE skips it entirely.
                            if (isCountValid) {
                                when (certificationStatus) {
                                    CheckCertificationResultType.ALLOW -> {
                                        onCountUpdateListener.onCountUpdate(deviceCount)
                                    }

                                    CheckCertificationResultType.DENY -> {
                                        checkCertificationListener.showNeedCertificationDialog(
                                            deviceCount
                                        )
                                    }

                                    CheckCertificationResultType.ASK_FOR_OTHERS_CERTIFICATION -> {
                                        checkCertificationListener.showSelectOtherCertifiedUserDialog(
                                            deviceCount,
                                            object : CertificationConfirmationListener {
                                                // Runs later, after the dialog, and redoes the
                                                // increment that was undone above, then reports the
                                                // count through onCountUpdateListener.
                                                override fun onConfirmed(isConfirmed: Boolean) {
                                                    if (isConfirmed) {
                                                        // A confirmed generator increment in the pricing
                                                        // flow still needs a token before it is redone.
                                                        if (deviceCount.deviceType == DeviceType.GENERATOR.value &&
                                                            SystemUtils.isGeneratorPricingFlow(
                                                                context,
                                                                SiteDataManager.getInstance().siteId
                                                            )
                                                        ) {
                                                            val result =
                                                                incrementGeneratorListener.incrementGenerator(
                                                                    deviceCount.deviceType
                                                                )
                                                            // Only ASSIGNED_TO_SITE redoes the increment; any
                                                            // other token result leaves the counter as the undo
                                                            // left it, with nothing reported.
                                                            if (result == Constants.GeneratorToken.ASSIGNED_TO_SITE) {
                                                                view.incrementCounter()
                                                                deviceCount.count = view.counter
                                                                onCountUpdateListener.onCountUpdate(deviceCount)
                                                            }
                                                        } else {
                                                            view.incrementCounter()
                                                            deviceCount.count = view.counter
                                                            onCountUpdateListener.onCountUpdate(deviceCount)
                                                        }
                                                    }
                                                }
                                            })
                                    }

                                    else -> {}
                                }
                            }
                        } else {
                            onCountUpdateListener.onCountUpdate(deviceCount)
                        }
                    }
                })
            }
        }

        /**
         * Checks whether the incrementation of the counter view need to be stopped or not
         * @param context : App/Activity context
         * @param deviceCount : DeviceCount object containing information about currently counted device, this information is used to stop incrementing
         * @param data :List of array containing the information of all other devices, this information is used to stop incrementing
         * @return `true` if the counter needs to be stopped else `false`
         */
        private fun shouldStopInverterIncrement(
            context: Context,
            deviceCount: DeviceCount,
            data: ArrayList<DeviceCount>
        ): Boolean {
            // Both inverter types are matched by localized name, so an entry whose deviceType
            // differs from these strings is never treated as either.
            val isSelectedStringInverter =
                deviceCount.deviceType == context.resources.getString(R.string.string_inverter)
            // The selected entry is in data too, but a row cannot be both types, so only other
            // rows can make this true.
            val hasCumulativeMicroInverter =
                data.any { it.deviceType == context.getString(R.string.microinverters) && it.count > 0 }

            val isSelectedMicroInverter =
                deviceCount.deviceType == context.resources.getString(R.string.microinverters)
            val hasCumulativeStringInverter =
                data.any { it.deviceType == context.getString(R.string.string_inverter) && it.count > 0 }

            val shouldContinueString = !(isSelectedStringInverter && hasCumulativeMicroInverter)
            val shouldContinueMicro = !(isSelectedMicroInverter && hasCumulativeStringInverter)
            // True when either conflict holds: for example, a microinverter row going up while a
            // string inverter row has count 1 gives shouldContinueMicro false, so this returns
            // true.
            return !shouldContinueString || !shouldContinueMicro
        }

        /**
         * Check whether AC batteries and IQ battery are not coexisted together
         * Get the IQ Battery and AC battery enabled count and disable the counter if they are non-zero
         *
         * @param deviceCount [DeviceCount] the device count object, which holds values for the selected device
         * @param data list of all [DeviceCount] entries
         * @return [Boolean] true if the counter needs to be stopped else false
         */
        private fun shouldStopBatteryIncrement(
            deviceCount: DeviceCount,
            data: ArrayList<DeviceCount>
        ): Boolean {
            // The rule only applies when the list has an Encharge or Solrovo entry. Without one,
            // AC batteries can always be added.
            val enCountList = data.filter {
                // The filtered list is only tested for emptiness; its contents are not used later.
                it.deviceTypeRef == DeviceType.ENCHARGE || it.deviceTypeRef == DeviceType.SOLROVO
            }
            if (enCountList.isEmpty()) {
                return false
            }
            val isAcBatteriesSelected = deviceCount.deviceTypeRef == DeviceType.AC_BATTERIES
            val isAcBatteriesExists =
                data.any { it.deviceTypeRef == DeviceType.AC_BATTERIES && it.count > 0 }

            // Only ENCHARGE counts as an IQ Battery here. An Solrovo count alone never blocks AC
            // batteries.
            val isIqBatterySelected = deviceCount.deviceTypeRef == DeviceType.ENCHARGE
            val isIqBatteryExists =
                data.any { it.deviceTypeRef == DeviceType.ENCHARGE && it.count > 0 }

            // AC batteries are blocked while any ENCHARGE row has count above 0.
            val shouldContinueAcBattery = !(isAcBatteriesSelected && isIqBatteryExists)
            val shouldContinueIqBattery = !(isIqBatterySelected && isAcBatteriesExists)
            // True when either conflict holds: an ENCHARGE row going up while AC batteries count 2
            // gives shouldContinueIqBattery false, so this returns true.
            return !shouldContinueAcBattery || !shouldContinueIqBattery
        }

        /**
         * Picks the toast text for a blocked HEMS change; only ENCHARGE and MICRO_INVERTERS have a
         * message.
         */
        private fun showToastWhenHemsBlocking(context: Context, deviceTypeRef: DeviceType) {
            val errorMessage = if (deviceTypeRef == DeviceType.ENCHARGE) {
                context.getString(R.string.error_remove_hems_for_encharge)
            } else if (deviceTypeRef == DeviceType.MICRO_INVERTERS) {
                context.getString(R.string.error_remove_hems_for_iq_micros)
            } else ""

            // Other device types give an empty message, so the count is still restored but no
            // toast is shown.
            if (errorMessage.isNotEmpty()) {
                Utility.showToast(
                    context,
                    errorMessage
                )
            }
        }
    }
}
