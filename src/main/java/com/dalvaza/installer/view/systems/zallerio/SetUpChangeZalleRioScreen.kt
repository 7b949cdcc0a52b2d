package com.dalvaza.installer.view.systems.zallerio

/**
 * Sets up navigation, list, popup menu and listeners, then subscribes to data last.
 */
internal fun ChangeZalleRioFragment.setUpChangeZalleRioScreen() {
    setUpNavigationBar()
    setUpRecyclerView()
    setUpPopupMenu()
    setUpUserActionListeners()
    subscribeToData()
}
