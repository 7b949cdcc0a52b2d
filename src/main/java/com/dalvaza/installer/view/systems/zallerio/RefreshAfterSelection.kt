/*
 * Reloads list data, rebuilds the sort filter, then hides the loader.
 */
package com.dalvaza.installer.view.systems.zallerio

internal fun ChangeZalleRioFragment.refreshAfterSelection() {
    doOnZalleRioListDataChanged()
    setUpAllSortFilter()
    hideLoader()
}
