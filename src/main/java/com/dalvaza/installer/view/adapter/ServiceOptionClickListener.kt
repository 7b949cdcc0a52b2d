/*
 * Forwards a click to the selection listener as option 0 or 1, as fixed at construction, and
 * ignores which view was clicked.
 */
package com.dalvaza.installer.view.adapter

import android.view.View

import com.dalvaza.installer.utils.ServiceSelectionListener

class ServiceOptionClickListener(private val index: Int, private val listener: ServiceSelectionListener): View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> listener.onServiceOptionSelected(0)
            1 -> listener.onServiceOptionSelected(1)
            else -> throw NullPointerException()
        }
    }
}
