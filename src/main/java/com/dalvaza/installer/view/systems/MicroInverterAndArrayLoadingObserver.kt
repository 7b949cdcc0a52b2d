package com.dalvaza.installer.view.systems

import android.app.Dialog

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

// Mode 0 shows or hides the shared progress dialog; mode 1 toggles pull-to-refresh on the micro inverter tab.
class MicroInverterAndArrayLoadingObserver<T : Any?>(private val mode: Int, private val target: Any) : Observer<T> {
    /**
     * The target must be a MicroInverterAndArrayFragment; any other mode value throws.
     */
    override fun onChanged(t: T) {
        when(mode) {
            0 -> {
                val activity = (target as MicroInverterAndArrayFragment).activity
                // Once envoyInfo is set, any value closes the dialog instead of showing it.
                if (SiteDataManager.getInstance().envoyInfo == null) {
                    // A String value means loading is in progress and becomes the dialog text; any
                    // other value, null included, ends loading.
                    if (t is String) {
                        if (Utility.progresDialog == null || !(Utility.progresDialog?.isShowing)!!) {
                            if (activity != null) {
                                // Without an activity, an existing dialog that is not showing is
                                // reused instead of a new one being built.
                                Utility.progresDialog = Dialog(activity)
                            }
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            // Show can fail when the window is already gone; the error is only
                            // printed.
                            try {
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (Utility.progresDialog != null) {
                            val loadingText = Utility.progresDialog?.findViewById<AppCompatTextView?>(R.id.tvMessage)
                            loadingText?.text = t
                        }

                    } else
                        try {
                            if (Utility.progresDialog != null && Utility.progresDialog?.isShowing!!) {
                                Utility.progresDialog?.dismiss()
                            }
                        } catch (e: IllegalArgumentException) {

                        } finally {
                            // The shared dialog is cleared in every case, so the next load builds
                            // a new one.
                            Utility.progresDialog = null
                        }
                } else {
                    val activity: FragmentActivity? = (target as MicroInverterAndArrayFragment).activity
                    try {
                        if (Utility.progresDialog != null && Utility.progresDialog?.isShowing!!) {
                            Utility.progresDialog?.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {

                    } finally {
                        Utility.progresDialog = null
                    }
                }
            }
            1 -> {
                (target as MicroInverterAndArrayFragment).getChildFragment(MicroInverterAndArrayFragment.TAB_MICROINVERTERS)?.let {
                    when(it) {
                        is MicroInverterFragment -> {
                            // Refreshing is on only for a non-empty String; null or an empty
                            // string stops it.
                            if (it.view?.findViewById<ReloadFrameLayout?>(R.id.layoutPullToRefresh) != null)  it.view?.findViewById<ReloadFrameLayout?>(R.id.layoutPullToRefresh)?.setRefreshing(t is String && t.isNotEmpty())
                        }
                    }
                }
            }
            else -> {
                throw NullPointerException()
            }
        }

    }
}
