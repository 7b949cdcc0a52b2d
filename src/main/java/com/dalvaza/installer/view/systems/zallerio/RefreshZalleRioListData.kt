/*
 * Hands refreshing the list data to doOnZalleRioListDataChanged.
 */
package com.dalvaza.installer.view.systems.zallerio

internal fun ChangeZalleRioFragment.refreshZalleRioListData() {
    doOnZalleRioListDataChanged()
}
