package com.dalvaza.installer.view.systems.zallerio

/**
 * Shows the selection loader by calling the fragment's showLoader.
 */
internal fun ChangeZalleRioFragment.showSelectionLoader() {
    showLoader()
}
