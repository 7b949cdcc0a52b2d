/*
 * Observer used by the device count fragment for two streams, chosen by kind. Kind 0 shows or
 * hides the app-wide progress dialog kept in Utility.progresDialog. Kind 1 shows a non-cancellable
 * server error dialog with the received message.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment

import timber.log.Timber

internal class ProgressOrErrorObserver(private val kind: Int, private val fragment: DeviceCountFragment) : Observer<Any?> {
	override fun onChanged(value: Any?) {
		when (kind) {
			0 -> {
				// A non-null message means show progress; null means hide it.
				val message: String? = value as String?
				val activity: Activity? = fragment.activity
				if (message != null) {
					// A new dialog is built only when none is showing, so repeated messages reuse
					// the visible one. With no activity, the existing dialog object is kept.
					if (Utility.progresDialog == null || Utility.progresDialog?.isShowing == false) {
						activity?.let {
							Utility.progresDialog = Dialog(it)
						}
						Utility.progresDialog?.setCancelable(false)
						Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
						try {
							Utility.progresDialog?.show()
						} catch (e: Exception) {
							e.printStackTrace()
						}
					}
				} else {
					try {
						if (Utility.progresDialog != null && Utility.progresDialog?.isShowing == true) {
							Utility.progresDialog?.dismiss()
						}
					} catch (illegal: IllegalArgumentException) {
						// do nothing
					} finally {
						// Clearing the field in finally makes the next show build a fresh dialog,
						// even if dismiss threw.
						Utility.progresDialog = null
					}
				}
			}
			1 -> {
				val errorMessage: String? = value as String?
				if (errorMessage == null) {
					return
				}
				val dialog = ErrorDialogFragment()
				dialog.mTitle = fragment.getString(R.string.server_error)
				dialog.mDescription = errorMessage
				dialog.mNegativeButton = fragment.getString(R.string.okay)
				val fragmentManager: FragmentManager? = fragment.activity?.supportFragmentManager
				try {
					// Pending transactions run at once, so the dialog is added before this call
					// returns.
					if (dialog.isAdded.not()) {
						if (fragmentManager != null) {
							dialog.isCancelable = false
							dialog.show(fragmentManager, "")
						}
						fragmentManager?.executePendingTransactions()
					}
				} catch (exception: Exception) {
					Timber.e(exception.localizedMessage)
				}
				Timber.i(fragment.javaClass.simpleName, "Api error $errorMessage")
			}
			else -> throw NullPointerException()
		}
	}
}
