/*
 * Callback contract with one method for each clickable action: know more, and device and array.
 */
package com.dalvaza.installer.utils.listeners

interface AddLoadControlListner {
    fun knowMoreClicked()
    fun goToDeviceAndArrayClicked()
}
