/*
 * Logs an analytics event when the country field is tapped, then builds a list of country names
 * from the fragment's countriesData on a background coroutine. It switches back to the main thread
 * to show a BottomOptionsSheet with the current country preselected. The fragment is set as the
 * sheet's listener, so the chosen country goes back to it. It reads the fragment and activity
 * through the SetupFieldsRunnable it is given.
 */
package com.dalvaza.installer.view.systems

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CountryClickListener(private val setup: SetupFieldsRunnable) : View.OnClickListener{
    override fun onClick(v: View?) {
        AnalyticsUtil.getInstance().logEvent(setup.fragment.context, "sys_details_select_country_tap", null)

        // The list is built on Dispatchers.IO, and the sheet is shown only after
        // withContext(Dispatchers.Main), because fragment transactions must run on the main
        // thread.
        CoroutineScope(Dispatchers.IO).launch {
            val options = arrayListOf<BottomOptionsSheet.OptionItem>()
            val data = setup.fragment.countriesData?.countries ?: arrayListOf()
            for (item in data){
                // Null entries are skipped, but a country with a null name still becomes an option
                // with an empty label.
                item?.let {
                    options.add(BottomOptionsSheet.OptionItem(it.name ?: ""))
                }
            }

            // With no countries (null countriesData, or only null entries), no sheet appears and
            // the tap only logs the event.
            if (options.isNotEmpty()){
                withContext(Dispatchers.Main){
                    setup.activity.supportFragmentManager.let {
                        // A null currentCountry leaves no item preselected.
                        val selected = setup.fragment.currentCountry?.let { country ->
                            BottomOptionsSheet.OptionItem(country)
                        }
                        BottomOptionsSheet(
                            setup.fragment.getString(R.string.select_country),
                            options
                        ).apply {
                            currentItem = selected
                            // 2: country selection
                            dialogType = 2
                            // The tag ends in the same 2 as dialogType.
                            listener = setup.fragment
                        }.show(it, "${BottomOptionsSheet::class.java.simpleName} : Requester : 2")
                    }
                }
            }
        }
    }

}
