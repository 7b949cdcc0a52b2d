/*
 * Function object that asks the fragment's host activity to handle a back press, and does nothing
 * while the fragment has no activity.
 */
package com.dalvaza.installer.view.systems.daltenor

class BackPressAction(private val fragment: DeviceAndArrayFragment) : () -> Unit {
    override fun invoke() {
        fragment.activity?.onBackPressed()
    }
}
