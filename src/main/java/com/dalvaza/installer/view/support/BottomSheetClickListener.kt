/*
 * Opens the fragment's range-test bottom sheet on click. When the user picks a system, the
 * listener stores it as the fragment's assigned system and shows its name in the anchor view's
 * system-name text field.
 */
package com.dalvaza.installer.view.support

import android.view.View
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.view.custom.BottomRangeTestSheet
import timber.log.Timber
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

class BottomSheetClickListener(private val anchor: View, private val fragment: RangeTestFragment, systems: ArrayList<EnSystem>) : View.OnClickListener{
    override fun onClick(v: View?) {
        fragment.showRangeTestBottomSheet(object : BottomRangeTestSheet.BottomOptionSelectedListener{
            override fun onBottomOptionsSelected(system: EnSystem?) {
                // A null selection leaves the earlier assignment and the label unchanged.
                if (system != null) {
                    fragment.assignedSystem = system
                    Timber.i("Item Selected is system %s", system.systemName)
                    // The label reads the name back from the fragment field that was just set.
                    anchor.findViewById<TextView>(R.id.tvSystemName).text = fragment.assignedSystem?.systemName
                }
            }
        })
    }
}
