/*
 * Click listener that asks the backup type fragment's host activity to handle a back press, and
 * does nothing once the fragment is detached.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.siteconfiguration.BackupTypeFragment

import android.view.View

class BackNavigationListener(private val fragment: BackupTypeFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.activity?.onBackPressed()
    }
}
