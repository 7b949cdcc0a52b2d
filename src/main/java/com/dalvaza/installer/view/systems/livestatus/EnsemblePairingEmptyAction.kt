package com.dalvaza.installer.view.systems.livestatus

/**
 * Callback that does nothing when invoked.
 */
val EMPTY_ACTION: () -> Unit = {}
