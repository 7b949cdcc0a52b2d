/*
 * Copies an enable flag onto the walkthrough dialog's confirm button, enabling it for true and
 * disabling it for false.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.databinding.AlertHomeOwnerWalkthruBinding

internal class WalkThroughButtonEnabler(
    private val binding: AlertHomeOwnerWalkthruBinding
) :
    (Boolean) -> Unit {
    override fun invoke(isEnable: Boolean) {
        binding.btnConfirm.isEnabled = isEnable
    }
}
