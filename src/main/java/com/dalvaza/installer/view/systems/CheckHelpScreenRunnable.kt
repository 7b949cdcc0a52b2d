/*
 * When run, finds the systems list in the fragment's view and, if the list has at least one row,
 * measures that row and shows a non-cancelable help dialog that highlights it. The measured bounds
 * and a text model travel to the dialog in an arguments Bundle. When the dialog is dismissed, its
 * listener saves the coach-mark flag and, for a MainActivity host, asks for location permission
 * unless both location permissions are already granted. With no view, no list or an empty list,
 * run does nothing.
 */
package com.dalvaza.installer.view.systems

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.view.coachmark.HelpDialogFragment
import com.dalvaza.installer.view.custom.PaginatedRecyclerView
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

internal class CheckHelpScreenRunnable(private val fragment: SystemsListFragment) : Runnable {

    override fun run() {
        when {
            // This is the only branch of the when, so a fragment without a view or without the
            // list falls through silently.
            fragment.view?.findViewById<PaginatedRecyclerView>(R.id.rvSystemsList) != null -> {
                var rect2: View? = null

                // highlight the second row, or the first one if it is the only row
                if ((fragment.view?.findViewById<PaginatedRecyclerView>(R.id.rvSystemsList)?.childCount ?: 0) > 0) {
                    if ((fragment.view?.findViewById<PaginatedRecyclerView>(R.id.rvSystemsList)?.childCount ?: 0) > 1) {
                        rect2 = fragment.view?.findViewById<PaginatedRecyclerView>(R.id.rvSystemsList)?.getChildAt(1)
                    } else {
                        rect2 = fragment.view?.findViewById<PaginatedRecyclerView>(R.id.rvSystemsList)?.getChildAt(0)
                    }
                } else {
                    // A null row skips every later step, so an empty list shows no dialog.
                    rect2 = null
                }
                val rect = RectF()
                if (rect2 != null) {
                    val childLocation = IntArray(2)
                    rect2.getLocationOnScreen(childLocation)
                    val parentLocation = IntArray(2)
                    fragment.view?.getLocationOnScreen(parentLocation)
                    // row bounds relative to the fragment's view
                    rect.left = rect2.left.toFloat()
                    // Top and bottom are the row's screen y minus the fragment view's screen y,
                    // e.g. row at 400, view at 150, height 120 gives top 250 and bottom 370; left
                    // and right come from the row's position inside its parent.
                    rect.top = childLocation[1].toFloat() - parentLocation[1]
                    rect.right = rect2.right.toFloat()
                    rect.bottom = childLocation[1].toFloat() - parentLocation[1] + rect2.height
                    // The dialog gets a list holding this one highlighted rectangle.
                    val values_rect = ArrayList<RectF>()
                    values_rect.add(rect)
                    // The first text comes from data_not_available, the second is empty, and the
                    // third is the swipe-left hint.
                    val dialogModel = HelpDialogFragment.HelpDialogModel(
                            fragment.getString(R.string.data_not_available),
                            "",
                            fragment.resources.getString(R.string.swipe_left_to_view_more_option)
                    )
                    val dissmiss = object : HelpDialogFragment.OnDismissListener {
                        override fun onDismissed() {
                            // If getInstance returns null, the safe call skips saving the flag.
                            PreferencesManager.getInstance(fragment.context)?.setCoachMarkStatus(true)
                            if (fragment.activity is MainActivity) {

                                // The first branch is empty, so the permission request runs only
                                // when at least one of the two location permissions is missing.
                                if (ContextCompat.checkSelfPermission(fragment.activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(fragment.activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                } else {
                                    (fragment.activity as MainActivity).checkLocationPermission()
                                }
                            }
                        }

                    }
                    val builder = HelpDialogFragment()
                    val arguments = Bundle()
                    // The rectangle's top and bottom are sent twice, once inside the rectangle
                    // list and again as separate floats.
                    arguments.putParcelable("DIALOG_MODEL", dialogModel)
                    arguments.putParcelableArrayList("values_rect", values_rect)
                    arguments.putFloat("topx", rect.top)
                    arguments.putFloat("bottom_x", rect.bottom)
                    builder.setArguments(arguments)
                    builder.onDissmissListener = dissmiss
                    try {
                        // A fragment without an activity gives a null manager, and the dialog is
                        // not shown.
                        val manager: FragmentManager? = fragment.activity?.supportFragmentManager
                        try {
                            if (!builder.isAdded) {
                                if (manager != null) {
                                    // Back press and outside taps cannot close the dialog, so
                                    // dismissal, and with it the listener, depends on the dialog's
                                    // own controls.
                                    builder.isCancelable = false
                                    builder.show(manager, "dialog_tag")
                                }
                                // Running pending transactions right away makes the show take
                                // effect now; a failure here, such as one raised after the
                                // activity state is saved, is logged instead of crashing.
                                manager?.executePendingTransactions()
                            }
                        } catch (ex: Exception) {
                            Timber.e(ex.localizedMessage)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
            }
        }
    }

}
