/*
 * Shows a list of meter-troubleshooting tips as rows and, for certain tips, adds a tappable
 * diagram link that opens a wiring diagram dialog. onBindViewHolder picks how each row's text is
 * built by comparing the tip with known string resources. When isEnsembleSystem is true and the
 * tip is in the first group, getSpannableString appends a link phrase and attaches a ClickableSpan
 * to it. Tapping the span calls onClickAction, which uses the same tip text to choose the dialog's
 * drawable, title and button label. Every row shares one CustomMovementMethod, which makes the
 * link tappable and swallows taps past the end of the text.
 */
package com.dalvaza.installer.view.systems.meter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager

import timber.log.Timber

/**
 * Tips are matched by comparing their whole text with resolved string resources, so mDataList must
 * hold text exactly as produced by fragment.getString; any other string falls through to plain
 * HTML rendering. The fragment must be attached whenever rows are bound or links tapped, because
 * requireContext and getString are called at those times.
 */
class MeterNegativeReadingTipsAdapter(
    private val mDataList: List<String>,
    private val fragment: Fragment,
    private val isEnsembleSystem: Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each call looks up tv_text again with findViewById rather than caching it in TipsViewHolder,
     * and it overwrites both the text and the movement method, so recycled rows keep no state from
     * earlier items.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mData: String = mDataList[position]

        // Only the eight tips listed here can receive a diagram link, and only when
        // isEnsembleSystem is true; otherwise they are rendered through Utility.getHtmlSpan like
        // every other tip.
        if (mData == fragment.getString(R.string.check_that_only_l1_wires_pass_through_production_ct_and_the_production_flow_is_in_the_direction_of_ct_arrow_from_pv_to_breaker)
            || mData == fragment.getString(R.string.make_sure_that_the_wires_running_through_the_production_ct_only_include_pv_generation_and_not_any_loads)
            || mData == fragment.getString(R.string.make_sure_that_the_blue_and_white_wires_are_connected_to_the_correct_positions_in_the_envoy_terminal_block)
            || mData == fragment.getString(R.string.ensure_that_correct_phase_is_going_through_production_ct)
            || mData == fragment.getString(R.string.check_that_the_arrow_on_the_consumption_ct_is_facing_away_from_the_utility_towards_the_home_load)
            || mData == fragment.getString(R.string.make_sure_the_wiring_has_not_landed_on_the_incorrect_terminals)
            || mData == fragment.getString(R.string.make_sure_that_the_blue_and_white_wires_are_connected_to_the_correct_positions_in_the_terminal_block)
            || mData == fragment.getString(R.string.storage_step_one_bullet_one)
        ) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_text).text =
                if (isEnsembleSystem)
                    getSpannableString(mData, fragment.requireContext())
                else
                    Utility.getHtmlSpan(mData)
        } else if (mData == fragment.getString(R.string.storage_step_one_bullet_two)) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_text).text =
                Utility.getHtmlSpan(mData)
        } else {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_text).text =
                Utility.getHtmlSpan(mData)
        }

        // The movement method is set on every row, including rows without a ClickableSpan, so
        // touch handling is the same for all rows.
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_text).movementMethod =
            CustomMovementMethod.instance
    }

    /**
     * Returns the tip text with a link phrase appended and a ClickableSpan over that phrase. A tip
     * that matches neither group is returned unchanged and without a span, because startLength
     * stays -1.
     */
    private fun getSpannableString(mData: String, context: Context): SpannableStringBuilder {
        val spannableString = SpannableStringBuilder(mData)
        var startLength: Int = -1
        var endLength: Int = -1

        if (mData == fragment.getString(R.string.check_that_only_l1_wires_pass_through_production_ct_and_the_production_flow_is_in_the_direction_of_ct_arrow_from_pv_to_breaker)
            || mData == fragment.getString(R.string.make_sure_that_the_wires_running_through_the_production_ct_only_include_pv_generation_and_not_any_loads)
            || mData == fragment.getString(R.string.make_sure_that_the_blue_and_white_wires_are_connected_to_the_correct_positions_in_the_envoy_terminal_block)
            || mData == fragment.getString(R.string.ensure_that_correct_phase_is_going_through_production_ct)
            || mData == fragment.getString(R.string.check_that_the_arrow_on_the_consumption_ct_is_facing_away_from_the_utility_towards_the_home_load)
            || mData == fragment.getString(R.string.make_sure_the_wiring_has_not_landed_on_the_incorrect_terminals)
            || mData == fragment.getString(R.string.make_sure_that_the_blue_and_white_wires_are_connected_to_the_correct_positions_in_the_terminal_block)
        ) {
            // Example: for a 40-character tip, the builder becomes the tip, a space, then the
            // phrase. If the phrase has 15 characters, it starts at index 41, so startLength is 41
            // and endLength is 55.
            spannableString.append(" " + context.getString(R.string.refer_the_diagram))
            val diagramWord = context.getString(R.string.refer_the_diagram)
            startLength = spannableString.indexOf(diagramWord)
            // endLength is the index of the last character, not an exclusive end; the setSpan call
            // below adds 1 to it.
            endLength = spannableString.length - 1
        } else if (mData == fragment.getString(R.string.storage_step_one_bullet_one)
            || mData == fragment.getString(R.string.storage_step_one_bullet_two)
        ) {
            // The storage tips put the phrase on its own paragraph after two newlines. For a
            // 40-character tip, this makes startLength 42.
            spannableString.append("\n\n" + context.getString(R.string.refer_diagram))

            val diagramWord = context.getString(R.string.refer_diagram)
            // indexOf returns the first match in the whole builder. If the tip text already
            // contains the phrase, the span starts at that earlier match and runs to the end of
            // the text.
            startLength = spannableString.indexOf(diagramWord)
            endLength = spannableString.length - 1
        }

        // The span captures the original tip text, so the click handler gets the bare tip without
        // the appended phrase. That matters because onClickAction matches on exact string
        // equality.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClickAction(mData)
            }
        }

        // Requiring startLength > 0 skips the span when no group matched (-1). Because the phrase
        // is always appended after the tip, its index is at least 1 whenever a group matched.
        if (startLength > 0 && endLength >= startLength) {
            spannableString.setSpan(clickableSpan, startLength, endLength + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    /**
     * Runs when the link is tapped. One tip opens its own wiring alert and returns early. Every
     * other tip resolves a drawable, a title and a button label, then opens the shared
     * refer-diagram dialog.
     */
    private fun onClickAction(mData: String) {

        if (mData == fragment.getString(R.string.make_sure_the_wiring_has_not_landed_on_the_incorrect_terminals)) {
            val consumptionCTText = fragment.getString(R.string.wiring_consumption_CT)

            DialogUtils.showWiringOfMeterDiagramAlert(
                fragment,
                R.drawable.consumption_ct_image,
                consumptionCTText
            )
            return
        }

        // Site data is read at tap time, not at bind time, so the storage diagram follows the
        // current state of SiteDataManager.
        val siteInfo = SiteDataManager.getInstance().site
        val isThereIQBatteriesInDER3 = siteInfo?.getDer3EnchargeList()
        Timber.i("IQ Batteries in DER3: $isThereIQBatteriesInDER3")
        val diagramId: Int
        diagramId = if (mData == fragment.getString(R.string.check_that_only_l1_wires_pass_through_production_ct_and_the_production_flow_is_in_the_direction_of_ct_arrow_from_pv_to_breaker)
            || mData == fragment.getString(R.string.ensure_that_correct_phase_is_going_through_production_ct)
        ) {
            R.drawable.group_7
        } else if (mData == fragment.getString(R.string.make_sure_that_the_wires_running_through_the_production_ct_only_include_pv_generation_and_not_any_loads)) {
            R.drawable.group_6
        } else if (mData == fragment.getString(R.string.make_sure_that_the_blue_and_white_wires_are_connected_to_the_correct_positions_in_the_envoy_terminal_block)) {
            R.drawable.group_10
        } else if (mData == fragment.getString(R.string.check_that_the_arrow_on_the_consumption_ct_is_facing_away_from_the_utility_towards_the_home_load)) {
            R.drawable.group_22_ct
        } else if (mData == fragment.getString(R.string.make_sure_that_the_blue_and_white_wires_are_connected_to_the_correct_positions_in_the_terminal_block)) {
            R.drawable.group_6_ct
        } else if (mData == fragment.getString(R.string.storage_step_one_bullet_one)) {
            // The plain step-1a diagram is used only when the DER3 list exists and is empty. A
            // null site or a null list selects the DER3 IQ-battery variant, just as a non-empty
            // list does.
            if (isThereIQBatteriesInDER3 != null && isThereIQBatteriesInDER3.isEmpty()) {
                R.drawable.storage_meter_step_1a
            } else {
                R.drawable.storage_meter_step_1a_der3_iq_batteries
            }
        } else if (mData == fragment.getString(
                R.string.storage_step_one_bullet_two
            )
        ) {
            R.drawable.storage_meter_step_1b
        } else R.drawable.group_7

        val title: String = if (mData == fragment.getString(R.string.check_that_only_l1_wires_pass_through_production_ct_and_the_production_flow_is_in_the_direction_of_ct_arrow_from_pv_to_breaker)
            || mData == fragment.getString(R.string.make_sure_that_the_wires_running_through_the_production_ct_only_include_pv_generation_and_not_any_loads)
            || mData == fragment.getString(R.string.make_sure_that_the_blue_and_white_wires_are_connected_to_the_correct_positions_in_the_envoy_terminal_block)
            || mData == fragment.getString(R.string.ensure_that_correct_phase_is_going_through_production_ct)
        ) {
            fragment.getString(R.string.production_CT)
        } else if (mData == fragment.getString(R.string.check_that_the_arrow_on_the_consumption_ct_is_facing_away_from_the_utility_towards_the_home_load)
            || mData == fragment.getString(R.string.make_sure_that_the_blue_and_white_wires_are_connected_to_the_correct_positions_in_the_terminal_block)
        ) {
            fragment.getString(R.string.consumption_CT)
        } else if ((mData == fragment.getString(R.string.storage_step_one_bullet_one)
                    || mData == fragment.getString(R.string.storage_step_one_bullet_two))
        ) {
            fragment.getString(R.string.iq_battery_wiring)
        } else {
            fragment.getString(R.string.production_CT)
        }

        // The storage tips get an OK button and isStorageStep set to true. All other tips keep the
        // Close label with the flag false, and the dialog receives both values.
        var zalriZoDiagramButtonText = fragment.getString(R.string.close)
        var isStorageStep = false
        if ((mData == fragment.getString(R.string.storage_step_one_bullet_one)
                    || mData == fragment.getString(R.string.storage_step_one_bullet_two))
        ) {
            zalriZoDiagramButtonText = fragment.getString(R.string.ok)
            isStorageStep = true
        }
        Timber.i("zalriZoDiagramButtonText: $zalriZoDiagramButtonText")

        DialogUtils.showReferDiagram(fragment.requireContext(), fragment.layoutInflater,
            title, diagramId, isStorageStep, zalriZoDiagramButtonText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_power_negative_reading_tips_item, parent, false)
        return TipsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    class TipsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Extends LinkMovementMethod so that a tap in the empty area to the right of the last line
     * does not trigger the span that ends the text.
     */
    class CustomMovementMethod : LinkMovementMethod() {

        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            val action = event.action
            // Only press and release are checked; other actions, such as move or cancel, go
            // straight to the default link handling.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(widget, buffer, event)
            }
            // Touch coordinates are converted into the text layout's frame by removing the padding
            // and adding the scroll offset, so that line and offset lookups line up with the drawn
            // glyphs.
            var x = event.x.toInt()
            var y = event.y.toInt()
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            // For a tap beyond the end of the last line, getOffsetForHorizontal returns the text
            // length, which the check below treats as outside the text.
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            if (off >= widget.text.length) {
                // Touch past the end of the text: consume it so no link fires
                return true
            }

            // Touch inside the text: let the link handling run
            return super.onTouchEvent(widget, buffer, event)
        }

        /**
         * A single instance is created lazily on first access and then shared by every row of
         * every adapter. The getter is not synchronized, so it relies on being called from one
         * thread, such as the UI thread during binding.
         */
        companion object {
            private var sInstance: CustomMovementMethod? = null
            val instance: CustomMovementMethod?
                get() {
                    if (sInstance == null) sInstance = CustomMovementMethod()
                    return sInstance
                }
        }
    }
}
