/*
 * Shows a system's status as a RecyclerView list in which each item's screen picks one of four row
 * kinds: a service menu, a delete button, a system-access email link, or a step row for a device
 * or configuration. getItemViewType maps the screen to a view type. onCreateViewHolder inflates
 * the matching layout and attaches the adapter's listeners once per holder. onBindViewHolder then
 * fills in each item's data. Device rows put their adapter position in the view tag, so the one
 * click listener they share with the delete row can tell them apart.
 */
package com.dalvaza.installer.view.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.utils.ServiceSelectionListener
import com.dalvaza.installer.utils.SystemAccessEmailUIListener
import com.dalvaza.installer.view.custom.StepView

/**
 * Each entry in data gives one row. currentStage only affects the service row, and each listener
 * is needed only if data holds a row of the kind that uses it.
 */
class SystemStatusAdapter(val systemId: Long?,
                          val data: List<SystemStatus>,
                          val currentStage: Int?,
                          val onClickListener: View.OnClickListener?,
                          val serviceUIListener : ServiceSelectionListener?,
                          val systemAccessEmailUIListener: SystemAccessEmailUIListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These view types tie getItemViewType to onCreateViewHolder. Any other value, such as the -1
     * used for the access-email fallback, is built as a device row.
     */
    companion object{
        const val TYPE_SERVICES = 0
        const val TYPE_DELETE = 1
        const val TYPE_SYSTEM_ACCESS_EMAIL = 2
        const val TYPE_DEVICE = 3
    }
    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // POST_COMMISSIONING and any screen not listed here become device rows. A null systemId
        // still counts as not -1, so it gets the email row.
        return when(data[position].screen) {
            Screen.SERVICE -> TYPE_SERVICES
            Screen.DELETE -> TYPE_DELETE
            Screen.SYSTEM_ACCESS_EMAIL -> {
                // A system id of -1 gets no view type of its own and falls back to a device row
                if (systemId?.toInt()!=-1) TYPE_SYSTEM_ACCESS_EMAIL else -1
            }
            else -> TYPE_DEVICE
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DeviceViewHolder -> {
                // A POST_COMMISSIONING item marks its indicator as the end of the step list.
                holder.bind(
                    data[position].screen == Screen.POST_COMMISSIONING,
                    data[position]
                )
            }
            is ServiceViewHolder -> {
                // If currentStage is null, the recycled row keeps whatever return-option
                // visibility it had before.
                currentStage?.let { holder.bind(it) }
            }
            is TextViewHolder -> {
                holder.bind(data[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The !! here and in the branches below throw if the listener for a row kind in data
            // was passed as null.
            TYPE_SERVICES -> ServiceViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.layout_service, parent, false), serviceUIListener!!
            )

            TYPE_DELETE -> DeleteViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.rv_item_view_delete_system, parent, false),
                onClickListener!!
            )

            TYPE_SYSTEM_ACCESS_EMAIL -> TextViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.rv_item_view_text, parent, false),
                systemAccessEmailUIListener!!
            )

            else -> DeviceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_system_status, parent, false), onClickListener!!)
        }
    }

    class DeviceViewHolder(itemView: View, onClickListener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {

        init {
            // The listener is attached once for the holder's whole life. bind only refreshes the
            // tag that identifies the row.
            itemView.setOnClickListener(onClickListener)
        }

        fun bind(summary: Boolean, systemStatus: SystemStatus) {
            // The position is read at bind time, so the tag follows the row when the holder is
            // reused.
            itemView.tag = adapterPosition
            // Any state other than IN_PROGRESS or COMPLETE is drawn as PENDING.
            val state = when (systemStatus.state) {
                SystemState.IN_PROGRESS -> StepView.State.IN_PROGRESS
                SystemState.COMPLETE -> StepView.State.COMPLETE
                else -> StepView.State.PENDING
            }
            with(itemView.findViewById<StepView>(R.id.indicator)) {
                this.state = state
                // With a step of 0 or less the indicator is blank. Otherwise step and subStep are
                // joined as text with no separator.
                text = if (systemStatus.step > 0) "${systemStatus.step}${systemStatus.subStep}" else ""
                isEnd = summary
            }
            // Each pair holds a text color and a Typeface style, where 0 is normal and 1 is bold.
            // Complete rows are brown and normal, in-progress rows are green and bold, and pending
            // rows are brown and bold.
            val indexValue = when (state) {
                StepView.State.COMPLETE -> {
                    Pair(R.color.greyish_brown, 0)
                }
                StepView.State.IN_PROGRESS -> {
                    Pair(R.color.frog_green, 1)
                }
                else -> {
                    Pair(R.color.greyish_brown, 1)
                }
            }

            val configText = systemStatus.configName
            val spannable = SpannableString(configText)
            val subString = arrayOf(itemView.context.getString(R.string.optional))
            var match: String? = null
            // The search list has only the localized "optional" word, so match is either that word
            // or null.
            for (i in subString.indices) {
                val testCase = subString[i]
                if (configText.contains(testCase)) {
                    match = testCase
                }
            }
            match?.let {
                // The grey span runs from the first occurrence of the word to the end of the name.
                // For example, with a name "Zone B optional" it covers indices 7 to 15.
                val startIndex = configText.indexOf(it)
                val optSpanColor =
                    ContextCompat.getColor(itemView.context, R.color.black_30)
                spannable.setSpan(
                    ForegroundColorSpan(optSpanColor),
                    startIndex,
                    configText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                if (state != StepView.State.PENDING) {
                    spannable.setSpan(
                        StyleSpan(Typeface.BOLD),
                        startIndex,
                        configText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            with(itemView.findViewById<TextView>(R.id.tvConfig)) {
                text = spannable
                setTextColor(ContextCompat.getColor(itemView.context, indexValue.first))
                setTypeface(Typeface.SANS_SERIF, indexValue.second)
            }

            // Holders are reused, so the old sub-status lines must be removed first, or every
            // rebind would add a duplicate set.
            itemView.findViewById<LinearLayout>(R.id.deviceStateView).removeAllViews()
            // forEach returns Unit, so the fallback runs only when subStatus is null. An empty
            // list adds no lines at all.
            systemStatus.subStatus?.forEach {
                addStatus(itemView.findViewById<LinearLayout>(R.id.deviceStateView), it, systemStatus.defaultMessage)
            } ?: run {
                addStatus(itemView.findViewById<LinearLayout>(R.id.deviceStateView), null, systemStatus.defaultMessage)
            }
        }

        /**
         * Inflates one status line and appends it to parent. A given status shows its own name,
         * icon and value. A null status falls back to the default message, or to the localized
         * not-configured text if there is no default.
         */
        fun addStatus(
            parent: ViewGroup,
            status: SystemSubStatus?,
            defaultMessage: String?
        ) {
            var textStatus: CharSequence? = defaultMessage
            // The line is inflated with no parent and is attached only by the addView at the end.
            val view =
                LayoutInflater.from(itemView.context).inflate(
                    R.layout.item_view_system_status_type,
                    null
                )
            val tvStatus = view.findViewById<TextView>(R.id.tv_status)
            if (status != null) {
                // A NONE state hides the icon. COMPLETE shows a tick, and every other state shows
                // the error icon.
                view.findViewById<ImageView>(R.id.status_icon).isVisible = status.state != State.NONE
                if (status.state != State.NONE) {
                    view.findViewById<ImageView>(R.id.status_icon).setImageDrawable(
                        parent.context.getDrawable(
                            if (status.state == State.COMPLETE) R.drawable.ic_tick_s_dark
                            else R.drawable.ic_error_o
                        )
                    )
                }
                view.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(ContextCompat.getColor(parent.context, R.color.greyish_brown))
                view.findViewById<TextView>(R.id.tv_status_value).apply {
                    status.statusValue?.let {
                        isVisible = true
                        // The value is shown as it is, after a colon.
                        this.text = ": $it"
                    } ?: run {
                        isVisible = false
                    }

                }
                // The default message is dropped here, so a null statusName leaves the line empty.
                textStatus = status.statusName
                if (textStatus?.contains("<NOT_CONFIGURED>") == true) {
                    var configText = textStatus.toString()
                    // Only the first marker counts. The marker and everything after it are
                    // replaced by the localized not-configured text, which is colored red. For
                    // example, "Hub<NOT_CONFIGURED>" becomes "Hub" followed by that text, with red
                    // from index 3 to the end.
                    val startIndex = configText.indexOf("<NOT_CONFIGURED>")
                    val configPartial = configText.substring(0, startIndex)
                    val builder = configPartial + parent.context.getString(R.string.not_configured)
                    val spannable = SpannableString(builder)
                    val optSpanColor =
                        ContextCompat.getColor(itemView.context, R.color.lightish_red)
                    spannable.setSpan(
                        ForegroundColorSpan(optSpanColor),
                        configPartial.length,
                        builder.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    textStatus = spannable
                }


            } else {
                view.findViewById<ImageView>(R.id.status_icon).isVisible = false
                view.findViewById<TextView>(R.id.tv_status_value).isVisible = false
                view.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(ContextCompat.getColor(parent.context, R.color.black_30))
                if (textStatus == null) {
                    textStatus = parent.context.getString(R.string.not_configured)
                }
            }

            tvStatus.text = textStatus

            parent.addView(view)
        }

    }

    class ServiceViewHolder(itemView: View, serviceUIListener: ServiceSelectionListener) :
        RecyclerView.ViewHolder(itemView) {

        init {
            with(itemView) {
                // Return is option 0 and create-case is option 1, both sent through
                // ServiceOptionClickListener. System recovery sends option 2 directly.
                findViewById<ConstraintLayout>(R.id.layout_return).setOnClickListener(ServiceOptionClickListener(0, serviceUIListener))
                findViewById<ConstraintLayout>(R.id.layout_create_case).setOnClickListener(ServiceOptionClickListener(1, serviceUIListener))
                findViewById<ConstraintLayout>(R.id.layout_system_recovery).setOnClickListener { serviceUIListener.onServiceOptionSelected(2) }
            }
        }

        /**
         * The return option and its divider show only when stage is above 2. Stage 3 shows them
         * and stage 2 hides them.
         */
        fun bind(stage: Int) {
            with(itemView.findViewById<ConstraintLayout>(R.id.layout_return)) {
                isVisible = stage > 2
                itemView.findViewById<View>(R.id.dividerline).isVisible = stage > 2
            }
        }
    }

    class DeleteViewHolder(itemView: View, listener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {

        init {
            // Only the delete text reacts to clicks. The listener is the same one the device rows
            // get.
            itemView.findViewById<TextView>(R.id.beDeleteSystem).setOnClickListener(listener)
        }
    }

    class TextViewHolder(itemView: View, listener : SystemAccessEmailUIListener) :
        RecyclerView.ViewHolder(itemView) {

        init {
            // A tap on the text reports only that the email option was chosen. No row data is
            // passed on.
            itemView.findViewById<TextView>(R.id.textContent).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onSystemAccessEmailSelected()
                }
            })
        }

        fun bind(systemStatus: SystemStatus) {
            // The text row is static; nothing is taken from the status
        }
    }
}
