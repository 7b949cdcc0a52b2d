/*
 * Acts on the button chosen in the save prompt opened by NavigationBarClickListener, reaching the
 * fragment through that listener. SAVE_AND_CLOSE closes the scanner, sets the RETURN action and
 * calls checkIfExists in that order; CANCEL goes back without saving.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.content.DialogInterface

/** DialogInterface click handler for save dialog during back press */
class SaveDialogClickListener(
    private val kind: Int,
    private val listener: NavigationBarClickListener
) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface, which: Int) {
    val fragment = listener.fragment
    when (kind) {
      SAVE_AND_CLOSE -> {
        fragment.closeScanner()
        fragment.action = AddDeviceSerialNumbersFragment.ACTION.RETURN
        fragment.checkIfExists()
      }
      CANCEL -> fragment.activity?.onBackPressed()
      else -> throw NullPointerException()
    }
  }

  companion object {
    const val SAVE_AND_CLOSE = 0
    const val CANCEL = 1
  }
}
