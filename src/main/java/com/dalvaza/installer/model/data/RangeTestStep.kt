/*
 * Describes one step of a range test between two device types and builds the placement and
 * instruction text shown for it. The firstStep flag is checked before toMoveTester, so a first
 * step ignores which device moves. Otherwise toMoveTester chooses between wording about the tester
 * and wording about the node.
 */
package com.dalvaza.installer.model.data

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.RangeTestDeviceTypeEnum.Encharge

data class RangeTestStep (
    var tester: RangeTestDeviceTypeEnum,
    var node : RangeTestDeviceTypeEnum,
    var toMoveTester : Boolean = false,
    var firstStep : Boolean = false
){

    fun getPlacementNote(context:Context):String {
        val testerDisplayText = context.getString(tester.stringRes)
        val nodeDisplayText = context.getString(node.stringRes)
        val node1Text = context.getString(R.string.node_1)
        val node2Text = context.getString(R.string.node_2)
        // With firstStep false and toMoveTester true, the text names node 1 and the tester. With
        // both flags false, it names node 2 and the node.
        return if (firstStep) context.getString(R.string.range_test_check_placement_new_1, testerDisplayText, nodeDisplayText) else if (toMoveTester) context.getString(R.string.range_test_check_placement_move_new_1, node1Text, testerDisplayText)
                               else context.getString(R.string.range_test_check_placement_move_new_1, node2Text, nodeDisplayText)
    }

    fun getInstructionNote(context: Context):SpannableStringBuilder {
        val testerDisplayText = context.getString(tester.stringRes)
        val nodeDisplayText = context.getString(node.stringRes)
        val string: String
        var spans = false
        // On the first step, either side being Encharge adds the multiple-Encharge note. On later
        // steps, only the device being moved counts.
        if (firstStep){
            if (tester==Encharge || node==Encharge)
                spans = true
            string = context.getString(R.string.range_test_placement_note_new, testerDisplayText, nodeDisplayText)
        }
        else if (toMoveTester) {
            spans = tester == Encharge
            string = context.getString(R.string.range_test_move_tester_new, testerDisplayText)
        } else {
            spans = node == Encharge
            string = context.getString(R.string.range_test_move_node_new, nodeDisplayText)
        }
        val builder = SpannableStringBuilder(string)
        if (spans)
            builder.append(" ").append(context.getString(R.string.range_test_multiple_encharges))
        // Bold covers only the original string's length, so the appended Encharge note stays in
        // regular weight.
        builder.setSpan(StyleSpan(Typeface.BOLD), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }
}
