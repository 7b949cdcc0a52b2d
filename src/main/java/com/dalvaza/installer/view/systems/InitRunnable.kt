/*
 * Runs one fragment setup stage chosen by step: 0 attaches the installation-detail listeners and
 * then refreshes their visibility, and 1 applies the app defaults.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

class InitRunnable(private val step: Int, val fragment: EditSystemDetailsFragment) : Runnable {
    override fun run() {
        when (step) {
            0 -> {
                fragment.setInstallationDetailsListeners(fragment)
                fragment.updateInstallationDetailsVisibility()
            }
            1 -> {
                fragment.setAppDefaults(fragment)
            }
            else -> throw NullPointerException()
        }
    }
}
