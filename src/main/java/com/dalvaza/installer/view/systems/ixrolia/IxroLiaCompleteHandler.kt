/*
 * A (Boolean) -> Unit callback that ignores its flag and does nothing.
 */
package com.dalvaza.installer.view.systems.ixrolia

val IxroLiaCompleteHandler: (Boolean) -> Unit = {}
