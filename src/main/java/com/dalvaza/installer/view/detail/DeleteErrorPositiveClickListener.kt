/*
 * After the button on the delete result dialog is pressed, this refreshes the system status screen
 * for the inverter's system when the host is MainActivity, then navigates back from the detail
 * screen.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity

internal class DeleteErrorPositiveClickListener(
    private val observer: DeleteResultObserver
) : ErrorDialogFragment.PositiveClickListener {
    override fun onPositiveButtonClicked() {
        this@DeleteErrorPositiveClickListener.observer.mi.systemId?.toLong()?.let {
            (observer.fragment.activity as? MainActivity)?.refreshSystemStatusScreen(it)
        }
        this@DeleteErrorPositiveClickListener.observer.fragment.activity?.onBackPressed()
    }
}
