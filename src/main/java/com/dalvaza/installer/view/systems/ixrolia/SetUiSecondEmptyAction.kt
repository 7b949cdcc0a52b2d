/*
 * An empty () -> Unit, passed where an action must be given.
 */
package com.dalvaza.installer.view.systems.ixrolia

val SetUiSecondEmptyAction: () -> Unit = {}
