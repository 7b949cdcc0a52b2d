/*
 * Retries from a dialog's positive button by reopening the array builder with the array type given
 * at construction.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class RetryArrayBuilderOnPositiveClick(private val fragment: AddDeviceSerialNumbersFragment, private val arrayType: String) : ErrorDialogFragment.PositiveClickListener
{
    override fun onPositiveButtonClicked() = fragment.startArrayBuilderActivity(arrayType)
}
