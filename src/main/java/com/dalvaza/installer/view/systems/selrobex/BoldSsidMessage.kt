/*
 * Passes the message and the selected network's SSID to getAnnotatedBoldStringOf, using an empty
 * string when no network is selected.
 */
package com.dalvaza.installer.view.systems.selrobex

import androidx.compose.ui.text.AnnotatedString
import com.dalvaza.installer.utils.getAnnotatedBoldStringOf

internal class BoldSsidMessage(private val message: String, private val fragment: SelroBexFragment) : () -> AnnotatedString {
    override fun invoke() = getAnnotatedBoldStringOf(message, fragment.selectedNetwork?.ssid ?: "")
}
