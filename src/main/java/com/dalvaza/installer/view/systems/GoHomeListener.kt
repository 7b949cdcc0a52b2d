/*
 * Stateless dialog listener that switches the main activity to its home tab, whichever button is
 * pressed.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface
import com.dalvaza.installer.view.home.MainActivity
import app.shared.util.navigation.AppUtil

object GoHomeListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        AppUtil.switchToTab(MainActivity.Tab.HOME)
    }
}
