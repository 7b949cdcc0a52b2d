/*
 * Refreshes a GeneratorDetailsFragment when observed LiveData changes, with the kindOb code fixed
 * at construction choosing the work. Code 0 copies the site's generators into the fragment and its
 * system, republishes the system through systemData and rebuilds the UI. Code 1 closes the shared
 * Utility.progresDialog. The emitted value itself is never read.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment

import androidx.lifecycle.Observer
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager

class GeneratorDataObserver<T>(
    val kindOb: Int,
    val objClass: Any
) :
    Observer<T> {
    override fun onChanged(value: T) {
        when (kindOb) {
            0 -> { // generatorData
                (objClass as GeneratorDetailsFragment).system?.generators = SiteDataManager.getInstance().site?.generators

                (objClass as GeneratorDetailsFragment).generator =
                    SiteDataManager.getInstance().site?.generators

                (objClass as GeneratorDetailsFragment).system?.let {
                    (objClass as GeneratorDetailsFragment).generatorViewModel?.repo?.systemData?.value = it
                }
                (objClass as GeneratorDetailsFragment).initUi()

            }
            1 -> { // hide progress
                val activity = (objClass as GeneratorDetailsFragment).activity
                try {
                    if (Utility.progresDialog?.isShowing == true) {
                        Utility.progresDialog?.dismiss()
                    }
                } catch (e: IllegalArgumentException) {
                } finally {
                    // Cleared in finally, so even a failed dismiss leaves no stale dialog, and the
                    // next progress request builds a fresh one.
                    Utility.progresDialog = null
                }
            }
        }
    }
}
