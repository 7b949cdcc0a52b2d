/*
 * A () -> Unit action that does nothing, for callers that require one.
 */
package com.dalvaza.installer.view.systems.ixrolia

val SetUiFirstEmptyAction: () -> Unit = {}
