package com.dalvaza.installer.view.systems.systemdetails

/**
 * Applies site defaults, then initialises module details only when the fragment already holds a
 * system.
 */
class SiteDefaultsAndModules(
    private val fragment: EditSystemDetailsFragment
) {
    fun execute() {
        fragment.setSiteDefaults()
        fragment.enSystem?.let { enSystem ->
            fragment.initializeModuleDetails(enSystem)
        }
    }
}
