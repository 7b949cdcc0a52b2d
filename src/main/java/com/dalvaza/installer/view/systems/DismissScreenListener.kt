/*
 * A single shared dialog click listener that sends the app to the home tab, whichever button was
 * pressed.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface

import com.dalvaza.installer.view.home.MainActivity

import com.dalvaza.installer.utils.AppUtil

object DismissScreenListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, position: Int) {
        AppUtil.navigateToTab(MainActivity.Tab.HOME)
    }
}
