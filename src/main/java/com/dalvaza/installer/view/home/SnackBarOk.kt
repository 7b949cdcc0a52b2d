/*
 * Clears the snackbar-in-progress flag in response to an OK click on a view.
 */
package com.dalvaza.installer.view.home

import android.view.View

private fun MainActivity.onSnackBarOkClicked(view: View) {
    setSnackBarInProgress(false)
}
