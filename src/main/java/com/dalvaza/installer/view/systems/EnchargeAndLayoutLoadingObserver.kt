package com.dalvaza.installer.view.systems

import android.app.Dialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

/**
 * Shared observer for the two loading streams. kind selects the behaviour: 0 is the progress
 * dialog and 1 is the pull-to-refresh spinner. Any other value throws.
 */
class EnchargeAndLayoutLoadingObserver<T>(
    private val kind: Int,
    private  val owner: EnchargeAndLayoutFragment
) : Observer<T> {

    override fun onChanged(o: T) {
        when (kind) {
            0 -> {
                val message = o as String?
                if (SiteDataManager.getInstance().envoyInfo == null) {
                    var activity = owner.activity
                    if (message != null) {
                        // A new dialog is created only if none is showing. Otherwise the open one
                        // is reused and only its text changes.
                        if (Utility.progresDialog == null || com.dalvaza.installer.utils.Utility.progresDialog!!.isShowing() == false) {
                            if (activity != null) {
                                // With no activity, no new dialog is made, and a stale non-showing
                                // dialog may be shown again.
                                Utility.progresDialog = Dialog(activity)
                            }
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            try {
                                // show can throw if the owning window is gone, so the failure is
                                // only logged.
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.setText(message)
                    } else {
                        try {
                            if (Utility.progresDialog != null) {
                                if (com.dalvaza.installer.utils.Utility.progresDialog!!.isShowing() == true) {
                                    com.dalvaza.installer.utils.Utility.progresDialog!!.dismiss()
                                }
                            }
                        } catch (e: IllegalArgumentException) {
                        } finally {
                            // The static reference is always cleared, even if dismiss fails, so
                            // the next message builds a fresh dialog.
                            Utility.progresDialog = null
                        }
                    }
                } else {
                    val activity = owner.activity
                    try {
                        if (Utility.progresDialog != null) {
                            if (com.dalvaza.installer.utils.Utility.progresDialog!!.isShowing()==true) {
                                com.dalvaza.installer.utils.Utility.progresDialog!!
                                    .dismiss()
                            }
                        }
                    } catch (ex: IllegalArgumentException) {
                    } finally {
                        Utility.progresDialog = null
                    }
                }
            }
            1 -> {
                val loading = o as String?
                (owner.getChildFragment(0) as? EnchargeListFragment)?.let{ encharges->
                    encharges.view?.findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)?.let { view->
                        view.setRefreshing(loading != null && loading!!.isNotEmpty())
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
