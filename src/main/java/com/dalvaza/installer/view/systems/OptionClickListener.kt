/*
 * Handles taps on the state field and the grid profile field, choosing what to do from the
 * fieldStatus fixed at construction. For the state field, a country must already be chosen. It
 * then collects the region names of that country from countriesData and shows them in a
 * BottomOptionsSheet with the fragment as listener. For the grid profile field, it passes the work
 * to the fragment's launchZalleRioSelectionPopup. Unlike the country picker, the list is built on
 * the thread that delivers the click.
 */
package com.dalvaza.installer.view.systems

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.custom.BottomOptionsSheet

class OptionClickListener(private val fieldStatus: Int, private val setup: SetupFieldsRunnable) : View.OnClickListener{
    override fun onClick(v: View?) {
        // Any fieldStatus other than 0 or 1 matches no branch, so the click does nothing.
        when(fieldStatus){
            // state field
            0 -> {
                AnalyticsUtil.getInstance().logEvent(setup.fragment.context, "sys_details_select_state_tap", null)
                // A null or empty currentCountry blocks the state picker: a long toast asks for a
                // country, and the method returns before any list is built.
                if (TextUtils.isEmpty(setup.fragment.currentCountry)){
                    val context = setup.fragment.context
                    val message = setup.fragment.getString(R.string.select_country_error)
                    if (context != null) {
                        // Toast errors are caught and printed so the tap cannot crash. A null
                        // context skips the toast but still returns.
                        try {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    return
                }
                val states = arrayListOf<BottomOptionsSheet.OptionItem>()
                val items = setup.fragment.countriesData?.countries ?: arrayListOf()
                for (item in items){
                    val name = item?.name ?: ""
                    // Countries match by exact name. If several entries share that name, all their
                    // regions are appended; for example, 2 and 3 regions give 5 options.
                    if (name == setup.fragment.currentCountry){
                        val regions = item?.regions ?: arrayListOf()
                        if (regions.isNotEmpty()){
                            for (region in regions){
                                // A null region becomes an option with an empty label.
                                states.add(BottomOptionsSheet.OptionItem(region?.name ?: ""))
                            }
                        }
                    }
                }
                // If no country matches, or the match has no regions, no sheet is shown.
                if (states.isNotEmpty()){
                    setup.activity.supportFragmentManager.let {
                        val selected = setup.fragment.currentState?.let { state ->
                            BottomOptionsSheet.OptionItem(state)
                        }
                        BottomOptionsSheet(
                            setup.fragment.getString(R.string.select_state),
                            states
                        ).apply {
                            currentItem = selected
                            // 3: state selection
                            dialogType = 3
                            listener = setup.fragment
                        }.show(it, "${BottomOptionsSheet::class.java.simpleName} : Requester : 3")
                    }
                }
            }


            // grid profile field
            1 -> {
                // The fragment is passed to its own method.
                setup.fragment.launchZalleRioSelectionPopup(setup.fragment)
            }
        }
    }
}
