/*
 * Whenever the functional-test checkbox is toggled, asks the fragment to refresh its bottom button
 * state; the checked value itself is not passed on.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import android.widget.CompoundButton

class LiveStatusCheckedChangeListener(private val fragment: LiveStatusFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        fragment.updateFTBottomButtonState()
    }
}
