/*
 * Switches the fragment out of create mode and renders the given system. About 200 ms later it
 * dismisses the shared progress dialog held in Utility.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import android.view.View
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.Utility

class UpdateSystemRunnable(private val system: EnSystem, private val fragment: EditSystemDetailsFragment, private val view: View) : Runnable{
    override fun run() {
        fragment.create = false
        fragment.updateUI(system)
        // Dismissal is posted through the view 200 ms after updateUI runs.
        view.postDelayed({
            fragment.requireActivity().apply {
                try {
                    if (Utility.progresDialog != null && Utility.progresDialog?.isShowing == true) {
                        Utility.progresDialog?.dismiss()
                    }
                } catch (e: IllegalArgumentException) {

                } finally {
                    Utility.progresDialog = null
                }
            }
        }, 200L)
    }
}
