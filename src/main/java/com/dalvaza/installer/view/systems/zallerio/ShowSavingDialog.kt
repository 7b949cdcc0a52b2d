/*
 * Shows the activity's dialog through DialogUtils with true, whereas the update handlers pass
 * false.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.utils.DialogUtils

class ShowSavingDialog(private val fragment: ChangeZalleRioFragment) {
    operator fun invoke() {
        DialogUtils.showDialog(fragment.activity, true)
    }
}
