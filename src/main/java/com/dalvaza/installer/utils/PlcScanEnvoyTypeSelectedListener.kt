/*
 * Stores the spinner's chosen item, as text, in a shared ObjectRef so the creator can read the
 * selected type later.
 */
package com.dalvaza.installer.utils

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref

class PlcScanEnvoyTypeSelectedListener(
    private val selectedType: Ref.ObjectRef<String>
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // With a null parent this stores the text "null", since toString runs on the nullable
        // result.
        val selected = parent?.getItemAtPosition(position).toString()
        selectedType.element = selected
    }

    /**
     * Leaves the last stored value as it is.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
