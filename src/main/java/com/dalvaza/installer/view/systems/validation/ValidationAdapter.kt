/*
 * Shows a list of screen statuses in a RecyclerView, using a validation row for most screens and a
 * text-only bottom row for the summary report and home owner access screens. getItemViewType picks
 * the row type from each item's screen. onCreateViewHolder inflates the matching data-binding
 * layout with the shared view model and the parent's lifecycle owner, and onBindViewHolder hands
 * the item and the commercial flag to the holder. updateAdapter diffs the held list against a new
 * one with ValidationDiffCallback before replacing its contents, while updateIsCommercial rebinds
 * every row. Validation rows rebuild their sub-status lines on each bind and split meter
 * configuration names into a name and a value.
 */
package com.dalvaza.installer.view.systems.validation

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewIxroLiaBottomBinding
import com.dalvaza.installer.databinding.ItemViewValidationBinding
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.validation.ScreenTypes.HOME_OWNER_ACCESS
import com.dalvaza.installer.view.systems.validation.ScreenTypes.HOME_OWNER_WALK_THROUGH
import com.dalvaza.installer.view.systems.validation.ScreenTypes.METER_CONFIGURATION
import com.dalvaza.installer.view.systems.validation.ScreenTypes.SUMMARY_REPORT
import com.github.ybq.android.spinkit.SpinKitView
import timber.log.Timber

/**
 * The listener runs when the verify button of a meter configuration row is tapped.
 */
class ValidationAdapter(
    data: ArrayList<ScreenStatus>,
    private val viewModel: ScreenStatusBaseViewModel<out SelroBexBaseRepo>,
    private val listener: () -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the constructor's list itself rather than a copy, so the first updateAdapter call
     * clears and refills the caller's original list object.
     */
    private var data: ArrayList<ScreenStatus> = data
    /**
     * Only changed through updateIsCommercial; it swaps the walkthrough heading in validation rows
     * and the home owner access text in bottom rows.
     */
    private var isCommercial = false

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Holders are matched by class, so the type that getItemViewType returns for a position
        // decides which setData runs; only validation rows get the listener.
        when (holder) {
            is ValidationViewHolder -> holder.setData(data[position], isCommercial, listener)
            is TextViewHolder -> holder.setData(data[position], isCommercial)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Type 0 comes from every screen except the summary report and home owner access; any
        // other value builds the bottom row.
        if (viewType == 0) {
            val itemBinding = DataBindingUtil.inflate<ItemViewValidationBinding>(
                LayoutInflater.from(parent.context), R.layout.item_view_validation,
                parent,
                false
            ).apply {
                // The lifecycle owner lets LiveData bound in the layout update the row; it is
                // looked up in the RecyclerView's view tree, so it is null if none was set there.
                lifecycleOwner = parent.findViewTreeLifecycleOwner()
                setViewModel(this@ValidationAdapter.viewModel)
            }
            return ValidationViewHolder(itemBinding)
        } else {
            val itemBinding = DataBindingUtil.inflate<ItemViewIxroLiaBottomBinding>(
                LayoutInflater.from(parent.context),
                R.layout.item_view_post_commissioning_bottom,
                parent,
                false
            ).apply {
                lifecycleOwner = parent.findViewTreeLifecycleOwner()
                setViewModel(this@ValidationAdapter.viewModel)
            }
            return TextViewHolder(itemBinding)
        }
    }

    fun updateAdapter(newList: ArrayList<ScreenStatus>) {
        // The diff is calculated before clear because the callback reads data as the old list; if
        // the list were cleared first, every new item would look like an insert.
        val result = DiffUtil.calculateDiff(ValidationDiffCallback(data, newList))
        data.clear()
        // Store deep copies so later changes to the new list items do not leak into the adapter
        val rrList = ArrayList<ScreenStatus>(newList.size)
        // Each item is stored as a deep copy, so the adapter's items stay apart from the caller's
        // list.
        newList.forEach { item -> rrList.add(item.deepCopy()) }
        data.addAll(rrList)
        // Dispatching after the list is refilled means the notifications match data by the time
        // RecyclerView asks for counts and binds.
        result.dispatchUpdatesTo(this)
    }

    fun updateIsCommercial(isCommercial: Boolean) {
        this.isCommercial = isCommercial
        // Every row is rebound, because the flag changes headings that the diff callback never
        // compares.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // For example, a SUMMARY_REPORT item gives 1 and builds a TextViewHolder, while
        // METER_CONFIGURATION gives 0.
        return when (data[position].screen) {
            SUMMARY_REPORT, HOME_OWNER_ACCESS -> 1
            else -> 0
        }
    }

    /**
     * On each bind, builds a full validation row: the heading, the enabled state and arrow, one
     * line per sub-status, and the verify button.
     */
    class ValidationViewHolder(private val itemBinding: ItemViewValidationBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        private val context = itemBinding.root.context

        fun setData(screenStatus: ScreenStatus, isCommercial: Boolean, listener: () -> Unit) {

            itemBinding.root.tag = adapterPosition
            itemBinding.setScreen(screenStatus.screen)

            // Set first so the walkthrough branch can replace it for commercial systems.
            itemBinding.tvHeading.text = context.getString(screenStatus.screen.headingRes)

            // Enabled state and the arrow follow the item for the walkthrough screen. Other screens
            // are always enabled with the arrow shown.
            if (screenStatus.screen == HOME_OWNER_WALK_THROUGH) {
                itemBinding.root.isEnabled = screenStatus.isEnabled
                if (isCommercial) {
                    itemBinding.tvHeading.text =
                        context.getString(R.string.system_owner_walkthrough)
                }
                if (itemBinding.root.isEnabled) {
                    itemBinding.root.findViewById<AppCompatImageView>(R.id.arrow).visibility =
                        View.VISIBLE
                } else {
                    itemBinding.root.findViewById<AppCompatImageView>(R.id.arrow).visibility =
                        View.INVISIBLE
                }
            } else {
                itemBinding.root.isEnabled = true
                itemBinding.root.findViewById<AppCompatImageView>(R.id.arrow).visibility =
                    View.VISIBLE
            }
            // Holders are recycled, so sub-status lines added by an earlier bind are removed here;
            // without this they would pile up under the new item.
            itemBinding.llDeviceStateView.removeAllViewsInLayout()
            // A null list adds one line with the screen's default message, while an empty list
            // adds no lines at all.
            if (screenStatus.subStatus != null) {
                screenStatus.subStatus?.forEach {
                    addStatus(
                        itemBinding.llDeviceStateView, it,
                        context.getString(screenStatus.screen.defaultMessageRes),
                        screenStatus.screen
                    )
                }
            } else {
                addStatus(
                    itemBinding.llDeviceStateView, null,
                    context.getString(screenStatus.screen.defaultMessageRes),
                    screenStatus.screen
                )
            }

            // The listener is set on every bind of a meter configuration row with showButton;
            // other rows only hide the button.
            if (screenStatus.screen == METER_CONFIGURATION && screenStatus.showButton) {
                itemBinding.btnVerifyCt.visibility = View.VISIBLE
                itemBinding.btnVerifyCt.setOnClickListener { listener.invoke() }
            } else {
                itemBinding.btnVerifyCt.visibility = View.GONE
            }
        }

        private fun addStatus(
            parent: ViewGroup, systemSubStatus: SystemSubStatus?,
            defaultMsg: String, screenType : ScreenTypes
        ) {
            // Inflating with a null parent ignores the layout's own layout parameters, and the
            // addView call at the end attaches the view with the parent's default parameters.
            @SuppressLint("InflateParams")
            val view = LayoutInflater.from(itemView.context)
                .inflate(R.layout.item_view_system_status_type, null)
            // Each line is a fresh inflation, so the icon and value start hidden and only the
            // meter configuration branch shows the value; nothing from other lines needs
            // resetting.
            view.findViewById<ImageView>(R.id.status_icon).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_status_value).visibility = View.GONE
            var shownName: String? = null
            // Only meter configuration lines split their names; other screens show the status name
            // unchanged.
            if (screenType == METER_CONFIGURATION && systemSubStatus != null) {
                view.findViewById<TextView>(R.id.tv_status_value).visibility = View.VISIBLE
                var statusName = systemSubStatus.statusName
                Timber.i("Status name : $statusName")
                view.findViewById<TextView>(R.id.tv_status_value).text = when {
                    // The marker is tested before the colon, so a name holding both is handled
                    // here. For example, "CT1<NOT_CONFIGURED>" shows "CT1" as the name, and the
                    // value is ": " plus the not-configured text in red.
                    statusName.contains("<NOT_CONFIGURED>") -> {
                        statusName = statusName.substring(
                            0,
                            statusName.indexOf("<NOT_CONFIGURED>")
                        )
                        // The trimmed name is shown as the status while the item keeps its
                        // marker for later rebinds.
                        shownName = statusName
                        view.findViewById<TextView>(R.id.tv_status_value)
                            .setTextColor(ContextCompat.getColor(parent.context, R.color.lightish_red))
                        ": ${parent.context.getString(R.string.not_configured)}"
                    }
                    statusName.contains(":") -> {
                        // The name is split at the first colon. For example,
                        // "Consumption:Disabled" shows "Consumption" as the name and shows
                        // ":Disabled" as the value, starting with the colon.
                        shownName = statusName.substring(0, statusName.indexOf(":"))
                        // Red is used when the full status name, after toLowCase, contains the
                        // disabled string; otherwise the value is greyish brown.
                        view.findViewById<TextView>(R.id.tv_status_value).setTextColor(
                            ContextCompat.getColor(
                                parent.context,
                                if (statusName.toLowCase()
                                        .contains(
                                            context.getString(R.string.disabled)
                                        )
                                ) R.color.lightish_red
                                else R.color.greyish_brown
                            )
                        )
                        statusName.substring(statusName.indexOf(":"), statusName.length)
                    }
                    else -> statusName
                }
            }
            // A null sub-status shows the default message argument in tvStatus.
            view.findViewById<TextView>(R.id.tv_status).text = systemSubStatus?.run {
                // Greyish brown is the default colour, and the state branches below override it.
                view.findViewById<TextView>(R.id.tv_status)
                    .setTextColor(ContextCompat.getColor(parent.context, R.color.greyish_brown))
                // Inside run, statusName is the sub-status's own untrimmed field; the trimmed
                // shownName from the meter branch wins when set.
                val statusName = shownName ?: statusName
                // Only INCOMPLETE, INFO and IN_PROGRESS change the line; IN_PROGRESS shows the
                // spinner instead of recolouring, and other states keep the defaults.
                when (state) {
                    State.INCOMPLETE -> {
                        view.findViewById<TextView>(R.id.tv_status).setTextColor(
                            ContextCompat.getColor(parent.context, R.color.lightish_red)
                        )
                    }
                    State.IN_PROGRESS -> {
                        view.findViewById<SpinKitView>(R.id.progress_indicator).visibility =
                            View.VISIBLE
                    }
                    State.INFO -> {
                        view.findViewById<TextView>(R.id.tv_status).setTextColor(
                            ContextCompat.getColor(parent.context, R.color.black_30)
                        )
                    }
                    else -> {}
                }
                statusName
            } ?: kotlin.run {
                // Reached only when systemSubStatus is null, since the run block always returns a
                // non-null name.
                defaultMsg
            }
            parent.addView(view)
        }
    }

    /**
     * Shows a single text line for the summary report and home owner access rows.
     */
    class TextViewHolder(private val itemBinding: ItemViewIxroLiaBottomBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        private val context = itemBinding.root.context

        fun setData(screenStatus: ScreenStatus, isCommercial: Boolean) {
            // For example, HOME_OWNER_ACCESS on a commercial system shows the system owner text,
            // while SUMMARY_REPORT always uses its own heading.
            val resId =
                if (screenStatus.screen == HOME_OWNER_ACCESS && isCommercial) {
                    R.string.send_system_access_to_system_owner
                } else {
                    screenStatus.screen.headingRes
                }
            itemBinding.textContent.text = context.getString(resId)
            itemBinding.setScreen(screenStatus.screen)
        }
    }

    class ValidationDiffCallback(
        private val oldList: List<ScreenStatus>,
        private val newList: List<ScreenStatus>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * Rows are identified by screen alone, so a screen that changes place is treated as the
         * same row moved.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.screen == newItem.screen
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldScreen = oldList[oldItemPosition]
            val newScreen = newList[newItemPosition]
            // Only isEnabled and subStatus are compared; a change in showButton alone does not
            // rebind the row, and the commercial flag is handled by updateIsCommercial.
            return oldScreen.isEnabled == newScreen.isEnabled &&
                    oldScreen.subStatus == newScreen.subStatus
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            // The default payload is null, so every changed row is rebound in full through
            // onBindViewHolder.
            return super.getChangePayload(oldItemPosition, newItemPosition)
        }
    }
}
