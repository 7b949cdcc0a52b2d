/*
 * Logs an analytics event and then opens a bottom sheet for choosing the owner type among
 * residential, commercial and other. The fragment's current owner type is passed as the sheet's
 * current item, and the fragment is set as the sheet's listener for the choice.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import android.view.View

import androidx.fragment.app.FragmentActivity

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.custom.BottomOptionsSheet

import com.dalvaza.installer.utils.AppUtil

class OwnerTypeClickListener(val activity: FragmentActivity, val fragment: EditSystemDetailsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Logged on every tap, before the sheet opens, whether or not an option is then picked.
        AnalyticsUtil.getInstance()
            .logEvent(fragment.context, "sys_details_change_owner_type", null)
        // Stays null when the fragment has no owner type yet.
        val selectedOption = fragment.ownerType?.let { BottomOptionsSheet.OptionItem(it) }
        val sheet = BottomOptionsSheet(
            fragment.getString(R.string.select_owner_type),
            arrayListOf(
                BottomOptionsSheet.OptionItem(fragment.getString(R.string.residential)),
                BottomOptionsSheet.OptionItem(fragment.getString(R.string.commercial)),
                BottomOptionsSheet.OptionItem(fragment.getString(R.string.other))
            )
        )
        sheet.currentItem = selectedOption
        sheet.dialogType = 1
        sheet.listener = fragment
        sheet.show(
            activity.supportFragmentManager,
            AppUtil.buildClassTag(BottomOptionsSheet::class.java, StringBuilder(), " : Requester : ", 1)
        )
    }
}
