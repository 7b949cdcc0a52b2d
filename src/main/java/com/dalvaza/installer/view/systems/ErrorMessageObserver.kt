/*
 * Observer that forwards each non-null error to the backup type fragment to be shown; null values
 * are ignored.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.siteconfiguration.BackupTypeFragment

import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.Error

class ErrorMessageObserver(private val fragment: BackupTypeFragment) : Observer<Error?> {
    override fun onChanged(error: Error?) {
        if (error != null) {
            fragment.showError(error)
        }
    }
}
