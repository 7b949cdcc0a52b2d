/*
 * Handles clicks on the systems screen, chosen by the switch code: 0 opens a tapped system, 1
 * centres the map on the device, 2 zooms in and 3 zooms out. The object must be a
 * SystemsListFragment, since each case casts it. Opening a system needs the row view's tag to hold
 * an EnSystem; the system opens when the device is online or the system is stored locally, and
 * otherwise a network-unavailable toast appears. The map cases do nothing while the fragment's map
 * is null.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.view.home.MainActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng

internal  class SystemsListItemClickListener(private val switch:Int, private val `object`: Any) : View.OnClickListener{

    override fun onClick(view: View?) {
        when (switch) {
            // a system of the list was tapped
            0 -> {
                // The safe cast skips hiding the keyboard when the service is not an
                // InputMethodManager.
                val inputMethodManager = view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
                // A null view throws here, and a row without a tag ignores the tap.
                if(view!!.tag != null) {
                    val enSystem = view.tag as EnSystem
                    // A locally stored system opens even when the device is offline.
                    if(NetworkUtility.isDeviceOnLine((`object` as SystemsListFragment).context) || enSystem.isLocallyStored) {
                        // A host other than MainActivity gets no new screen and no toast.
                        if (`object`.activity is MainActivity) {
                            (`object`.activity as MainActivity).addFragment(SystemStatusFragment.newInstance(enSystem.systemId,enSystem), true, true)
                        }
                    } else {
                        val context = `object`.context
                        val networkUnavailable = `object`.getString(R.string.network_unavailable)
                        if (context != null) {
                            try {
                                if (!TextUtils.isEmpty(networkUnavailable)) {
                                    Toast.makeText(context, networkUnavailable, Toast.LENGTH_LONG).show()
                                }
                            } catch (ex: Throwable) {
                                ex.printStackTrace()
                            }
                        }
                    }
                }
            }
            // move the map to the device location
            1 -> {
                if((`object` as SystemsListFragment).activity is MainActivity){
                    if(`object`.googleMap != null) {
                        // Zoom level 15 on the coordinates MainActivity holds; the map does not
                        // move unless the host is MainActivity.
                        `object`.googleMap!!.animateCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                        LatLng((`object`.activity as MainActivity).lattitude,
                                                (`object`.activity as MainActivity).longitude
                                        ),
                                        15f
                                ))
                    }
                }
            }
            // Each tap zooms the map in by one level, and code 3 zooms out by one level.
            2 -> {
                if ((`object` as SystemsListFragment).googleMap != null) {
                    `object`.googleMap!!.animateCamera(CameraUpdateFactory.zoomIn())
                }
            }
            3 -> {
                if ((`object` as SystemsListFragment).googleMap != null) {
                    `object`.googleMap!!.animateCamera(CameraUpdateFactory.zoomOut())
                }
            }
        }
    }
}
