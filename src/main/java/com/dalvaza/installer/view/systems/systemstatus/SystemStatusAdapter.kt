/*
 * Shows a setup checklist in a RecyclerView by turning each SystemStatus entry into one of five
 * row kinds, chosen from its screen field. getItemViewType maps the screen to a number,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills in only
 * device, service and live-status rows. Device rows draw a step indicator, a styled title and a
 * sub-list of status lines, and may offer an Envoy list button. Service and live-status rows take
 * their content from adapter state (currentStage and the public flags) rather than from the list
 * item. Taps are passed to the listeners given to the constructor, and the tapped view tells the
 * handler which control was used.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.listeners.EnvoyStatusListClickListener
import com.dalvaza.installer.utils.listeners.ServiceSelectionListener
import com.dalvaza.installer.utils.listeners.setOnSafeClickListener
import com.dalvaza.installer.view.custom.StepView

import java.util.UnknownFormatConversionException

import timber.log.Timber

/**
 * The data list is held by reference and never copied, and every row count and lookup reads it
 * directly. currentStage can be replaced only through updateCurrentStage.
 */
class SystemStatusAdapter internal constructor(
    private val data: List<SystemStatus>,
    private var currentStage: Int?,
    private val onClickListener: View.OnClickListener,
    private val serviceUIListener: ServiceSelectionListener,
    private val liveStatusClickListener: View.OnClickListener,
    private val enlightenClickListener: View.OnClickListener,
    private val envoyStatusListClickListener: EnvoyStatusListClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each branch number must match what getItemViewType returns: 0 service, 1 delete, 2 live
     * status, 3 Enlighten, and anything else a device row. Only the device holder gets the Envoy
     * list listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                ServiceViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_service,
                    parent,
                    false),
                    serviceUIListener)
            }
            1 -> {
                DeleteViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.rv_item_view_delete_system,
                    parent,
                    false),
                    onClickListener)
            }

            2 -> {
                LiveStatusViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_live_status,
                    parent,
                    false),
                    liveStatusClickListener)
            }

            3 -> {
                EnlightenViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.rv_enlighten_manager,
                    parent,
                    false),
                    enlightenClickListener)
            }

            else -> {
                DeviceViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_view_system_status,
                    parent,
                    false),
                    onClickListener, envoyStatusListClickListener)
            }
        }
    }

    /**
     * These flags are read only when rows are bound. Setting one shows no change until the
     * live-status or service row is bound again, for example after updateCurrentStage.
     */
    var shouldHideLiveVitals = false
    var shouldHideLiveStatus = false
    /**
     * No code in this adapter reads this flag.
     */
    var shouldShowRequestAndReturnOption = true
    var shouldShowSystemRecovery = true

    /**
     * Delete and Enlighten rows have nothing to bind, because their content and click handling are
     * fixed when the holder is created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DeviceViewHolder -> {
                // The last item and the post-commissioning step end the step indicator
                val isEnd =
                    position == data.size - 1 || data[position].screen == Screen.POST_COMMISSIONING

                // Pass the device and isEnd flag to the ViewHolder's setData method
                holder.setData(data[position], isEnd)
            }
            is ServiceViewHolder -> {
                // A null stage skips binding, so a recycled service row keeps whatever visibility
                // it was last given.
                currentStage?.let {
                    holder.setData(it, shouldShowSystemRecovery)
                }
            }
            is LiveStatusViewHolder -> {
                holder.setData(shouldHideLiveVitals, shouldHideLiveStatus)
            }

        }
    }

    /**
     * onClickListener is set on the whole row and is shared with DeleteViewHolder. The handler
     * gets the row view, whose tag setData fills with the adapter position.
     */
    class DeviceViewHolder internal constructor(
        itemView: View,
        onClickListener: View.OnClickListener,
        private var envoyStatusListClickListener: EnvoyStatusListClickListener
    ) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(onClickListener)
        }

        /**
         * Inflates one status line and appends it to parent. With a sub-status, its state, value,
         * sub-text and name drive the line. Without one, only the text is shown, in grey:
         * defaultMsg if given, otherwise the not-configured string.
         */
        private fun addStatus(
            parent: ViewGroup,
            systemSubStatus: SystemSubStatus? = null,
            defaultMsg: String? = null
        ) {
            var newStatus: CharSequence? = defaultMsg
            val statusView =
                LayoutInflater.from(itemView.context)
                    .inflate(R.layout.item_view_system_status_type, null)
            val text = statusView.findViewById<TextView>(R.id.tv_status)
            if (systemSubStatus != null) {
                // NOT_AVAILABLE uses INVISIBLE rather than GONE, so the icon keeps its space and
                // the text stays aligned with lines that show an icon.
                statusView.findViewById<ImageView>(R.id.status_icon).visibility =
                    when (systemSubStatus.state) {
                        State.NONE -> {
                            View.GONE
                        }
                        State.NOT_AVAILABLE -> {
                            View.INVISIBLE
                        }
                        else -> {
                            // Only COMPLETE gets the tick. Every other state that reaches here
                            // gets the error icon.
                            statusView.findViewById<ImageView>(R.id.status_icon).setImageDrawable(
                                parent.context.getDrawable(
                                    when (systemSubStatus.state) {
                                        State.COMPLETE -> {
                                            R.drawable.ic_tick_s_dark
                                        }
                                        else -> {
                                            R.drawable.ic_error_o
                                        }
                                    }
                                )
                            )
                            View.VISIBLE
                        }
                    }


                statusView.findViewById<TextView>(R.id.tv_status).setTextColor(
                    ContextCompat.getColor(
                        parent.context,
                        R.color.greyish_brown
                    )
                )
                statusView.findViewById<TextView>(R.id.tv_status_value).visibility =
                    if (systemSubStatus.statusValue != null) {
                        try {
                            statusView.findViewById<TextView>(R.id.tv_status_value).text =
                                ": ${systemSubStatus.statusValue}".replace(" ", "\u00a0")
                        } catch (e: UnknownFormatConversionException) {
                            Timber.e(e)
                        }

                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                statusView.findViewById<TextView>(R.id.tv_sub_status).visibility =
                    if (systemSubStatus.subStatus != null) {
                        statusView.findViewById<TextView>(R.id.tv_sub_status).text = systemSubStatus.subStatus
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                // With a sub-status, the line shows statusName and defaultMsg is not used.
                newStatus = systemSubStatus.statusName
                // Text before the marker is kept, the marker and anything after it are dropped,
                // and the not-configured string is added in red. For "Meter <NOT_CONFIGURED>" the
                // prefix is "Meter " (6 chars), so the red span runs from 6 to the end.
                if (newStatus.contains("<NOT_CONFIGURED>")) {
                    val color = ContextCompat.getColor(itemView.context, R.color.lightish_red)
                    val prefix = newStatus.substring(0, newStatus.indexOf("<NOT_CONFIGURED>"))
                    val suffix =
                        parent.context.getString(R.string.not_configured)
                    val pre = "$prefix$suffix"
                    val spannable = SpannableString(pre)
                    spannable.setSpan(
                        ForegroundColorSpan(color),
                        prefix.length,
                        pre.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    newStatus = spannable
                }
            } else {
                statusView.findViewById<ImageView>(R.id.status_icon).visibility = View.GONE
                statusView.findViewById<TextView>(R.id.tv_status_value).visibility = View.GONE
                statusView.findViewById<TextView>(R.id.tv_sub_status).visibility = View.GONE
                statusView.findViewById<TextView>(R.id.tv_status).setTextColor(
                    ContextCompat.getColor(
                        parent.context,
                        R.color.black_30
                    )
                )
                if (defaultMsg == null) {
                    newStatus =
                        parent.context.getString(R.string.not_configured)
                }
            }
            text.text = newStatus
            parent.addView(statusView)
        }

        /**
         * The button is hidden first so a recycled row never keeps it by mistake. It reappears
         * only when the count is at least 2, an ENVOY_COUNT entry was found, and EnvoyHelper
         * reports no AP-mode connection. Each bind sets a new click lambda, which replaces the
         * earlier one. Any exception is logged and leaves the button hidden.
         */
        private fun envoyStatusBtnStuff(envoyCount: Int, showBtnOnlyInMultiEnvoy: Boolean) {
            try {
                itemView.findViewById<AppCompatTextView>(R.id.tv_envoy_list_status).visibility = View.GONE
                if (envoyCount < 2) {
                    return
                }
                if (showBtnOnlyInMultiEnvoy) {
                    if (!EnvoyHelper.isConnectedViaAPMode(itemView.context)) {
                        itemView.findViewById<AppCompatTextView>(R.id.tv_envoy_list_status).visibility = View.VISIBLE
                        itemView.findViewById<AppCompatTextView>(R.id.tv_envoy_list_status)
                            .setOnClickListener {
                                envoyStatusListClickListener.onSystemStatusClick()
                                Timber.w("button click")
                            }
                    }
                }
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }


        /**
         * Every state other than COMPLETE and IN_PROGRESS shows as PENDING.
         */
        private fun getStepViewStatus(status: SystemState): StepView.State {
            return when (status) {
                SystemState.COMPLETE -> StepView.State.COMPLETE
                SystemState.IN_PROGRESS -> StepView.State.IN_PROGRESS
                else -> StepView.State.PENDING
            }
        }

        @SuppressLint("SetTextI18n")
        fun setData(systemStatus: SystemStatus, isEnd: Boolean) {
            itemView.tag = adapterPosition
            val stepStatus = getStepViewStatus(systemStatus.state)
            val view = (itemView.findViewById<StepView>(R.id.indicator)).apply {
                setState(stepStatus)
                // The label is the step number with subStep written right after it. A step of 0 or
                // less gives an empty label.
                setText(
                    if(systemStatus.step > 0)
                    "${systemStatus.step}${systemStatus.subStep}"
                    else ""
                )
                this.isEnd = isEnd
            }

            // Only an in-progress step gets the green colour. Pending steps are the only ones
            // drawn in normal weight.
            val (textColor, typeface) = when (stepStatus) {
                StepView.State.COMPLETE ->
                    Pair(
                        R.color.greyish_brown,
                        Typeface.BOLD
                    )
                StepView.State.IN_PROGRESS ->
                    Pair(
                        R.color.frog_green,
                        Typeface.BOLD
                    )
                else ->
                    Pair(
                        R.color.greyish_brown,
                        Typeface.NORMAL
                    )

            }

            val optional = itemView.context.getString(R.string.optional)
            val configSpannable = SpannableString(systemStatus.configName)
            // The first match of the localized optional word, and everything after it up to the
            // end of the name, is greyed. That part is also bolded unless the step is pending. For
            // example, if it starts at index 7 of a 15-char name, both spans cover 7 to 15.
            if (systemStatus.configName.contains(optional)) {
                val optionalStart = systemStatus.configName.indexOf(optional)
                configSpannable.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.black_30)),
                    optionalStart,
                    systemStatus.configName.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                if (stepStatus != StepView.State.PENDING)
                    configSpannable.setSpan(
                        StyleSpan(Typeface.BOLD),
                        optionalStart,
                        systemStatus.configName.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
            }

            itemView.findViewById<TextView>(R.id.tvConfig).apply {
                text = configSpannable
                setTextColor(ContextCompat.getColor(itemView.context, textColor))
                setTypeface(Typeface.SANS_SERIF, typeface)
            }

            with(itemView.findViewById<LinearLayout>(R.id.llDeviceStateView)) {
                // Clears the status lines left from the last item bound to this holder before
                // adding new ones.
                removeAllViews()
                var envoyCount = 0
                var fromEnvoyCounTSubStatus = false
                // The elvis branch runs only when subStatus is null, because the let block ends
                // with envoyStatusBtnStuff, which returns Unit and never null. An empty list adds
                // no lines and hides the Envoy button.
                device@ systemStatus.subStatus?.let { list ->
                    list.forEach { status ->
                        // The ENVOY_COUNT entry only drives the Envoy list button, it is not shown as a row
                        if (status.statusName == "ENVOY_COUNT") {
                            try {
                                // toIntOrNull turns a missing or non-numeric value into 0, so the
                                // button stays hidden in that case.
                                envoyCount = status.statusValue?.toIntOrNull() ?: 0
                            } catch (e: Exception) {
                                Timber.e(e)
                                envoyCount = 0
                            }
                            fromEnvoyCounTSubStatus = true
                        } else {
                            addStatus(this, status, systemStatus.defaultMessage)
                        }
                    }
                    envoyStatusBtnStuff(envoyCount, fromEnvoyCounTSubStatus)
                } ?: addStatus(this, defaultMsg = systemStatus.defaultMessage)
            }
        }
    }

    /**
     * The three option areas report fixed indices to the listener: 0 for return, 1 for create
     * case, 2 for system recovery.
     */
    class ServiceViewHolder internal constructor(
        itemView: View,
        serviceUIListener: ServiceSelectionListener
    ) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ConstraintLayout>(R.id.layout_return).setOnClickListener {
                serviceUIListener.onServiceOptionSelected(0)
            }

            itemView.findViewById<ConstraintLayout>(R.id.layout_create_case).setOnClickListener {
                serviceUIListener.onServiceOptionSelected(1)
            }

            itemView.findViewById<ConstraintLayout>(R.id.layout_system_recovery)
                .setOnClickListener {
                    serviceUIListener.onServiceOptionSelected(2)
                }
        }

        /**
         * The return option and its divider show only for stages above 2: stage 3 shows them and
         * stage 2 hides them. The create-case option keeps its layout visibility.
         */
        fun setData(currentStage: Int, shouldShowSystemRecovery: Boolean) {
            itemView.findViewById<ConstraintLayout>(R.id.layout_return).visibility =
                if (currentStage > 2) {
                    itemView.findViewById<View>(R.id.dividerline).visibility = View.VISIBLE
                    View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.dividerline).visibility = View.GONE
                    View.GONE
                }

            itemView.findViewById<ConstraintLayout>(R.id.layout_system_recovery).visibility =
                if (shouldShowSystemRecovery) {
                    itemView.findViewById<View>(R.id.dividerline2).visibility = View.VISIBLE
                    View.VISIBLE
                } else {
                    itemView.findViewById<View>(R.id.dividerline2).visibility = View.GONE

                    View.GONE
                }
        }
    }

    /**
     * Delete taps go to the same listener as device rows, with the delete button itself as the
     * view.
     */
    class DeleteViewHolder internal constructor(itemView: View, listener: OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.beDeleteSystem).setOnClickListener(listener)
        }
    }

    class EnlightenViewHolder internal constructor(itemView: View, listener: OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        init {
            // The handler receives the whole row view rather than the tapped button.
            itemView.findViewById<TextView>(R.id.buttonText).setOnClickListener {
                listener.onClick(itemView)
            }
        }
    }
    /**
     * Each of the three areas passes itself to the shared listener, so the handler can tell them
     * apart by the view. The safe-click setter is called with 1000 for each. The calls are
     * null-safe, so an area missing from the layout gets no handler.
     */
    class LiveStatusViewHolder internal constructor(itemView: View, listener: OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<LinearLayout>(R.id.viewArray)?.setOnSafeClickListener(1000) {
                listener.onClick(itemView.findViewById<LinearLayout>(R.id.viewArray))
            }

            itemView.findViewById<LinearLayout>(R.id.viewLiveStatus)?.setOnSafeClickListener(1000) {
                listener.onClick(itemView.findViewById<LinearLayout>(R.id.viewLiveStatus))
            }

            itemView.findViewById<LinearLayout>(R.id.viewLiveVitals)?.setOnSafeClickListener(1000) {
                listener.onClick(itemView.findViewById<LinearLayout>(R.id.viewLiveVitals))
            }
        }


        /**
         * Unlike the click setup, these lookups are not null-safe, so both views must exist in the
         * layout.
         */
        fun setData(shouldHideLiveVitals: Boolean, shouldHideLiveStatus: Boolean) {
            itemView.findViewById<LinearLayout>(R.id.viewLiveVitals).visibility = if(shouldHideLiveVitals) View.GONE else View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.viewLiveStatus).visibility = if(shouldHideLiveStatus) View.GONE else View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Rebinds every row, not just the service row, because the adapter does not track which
     * position holds it.
     */
    fun updateCurrentStage(currentStage: Int?) {
        this.currentStage = currentStage
        notifyDataSetChanged()
    }

    /**
     * Each number here must match a branch in onCreateViewHolder. Any screen not listed, such as
     * POST_COMMISSIONING, becomes a device row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position].screen) {
            Screen.SERVICE -> 0
            Screen.DELETE -> 1
            Screen.VIEW_LIVE_STATUS -> 2
            Screen.ENLIGHTEN -> 3
            else -> 4
        }
    }
}
