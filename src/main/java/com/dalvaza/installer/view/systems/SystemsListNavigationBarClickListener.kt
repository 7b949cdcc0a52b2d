package com.dalvaza.installer.view.systems

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Place
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity

/**
 * Listener for clicking search on the maps page
 */
class SystemsListNavigationBarClickListener(private val fragment: SystemsListFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Search needs a connection, so offline clicks only show a toast and open no fragment.
        if (NetworkUtility.isDeviceOnLine(fragment.context)) {
            // Outside MainActivity the click is ignored, since only it can add the search
            // fragment.
            if (fragment.activity is MainActivity) {
                val mainActivity = fragment.activity as MainActivity
                val systemsLocationSearchFragment = SystemsLocationSearchFragment()
                systemsLocationSearchFragment.onPlaceSelectedListener = object : OnPlaceSelectedListener {
                    override fun onPlaceSelected(place: Place) {
                        // Looked up when a place is chosen, not at click time, so the fragment's
                        // view must still exist then.
                        val tbHome: EnToolbar = fragment.requireView().findViewById(R.id.tbHome)
                        // An empty or null main text falls back to the unknown location string so
                        // the toolbar never shows a blank header.
                        val mainText =
                                if (TextUtils.isEmpty(place.structuredFormatting.mainText)) {
                                    fragment.getString(R.string.unknown_location)
                                } else {
                                    place.structuredFormatting.mainText.toString()
                                }
                        tbHome.addHeaderTitles(mainText)
                    }
                }
                mainActivity.addFragment(systemsLocationSearchFragment, true, true)
            }
        } else {
            val context = fragment.context
            val message = fragment.getString(R.string.network_unavailable)
            // A detached fragment has no context, so no toast is shown; failures while showing it
            // are only printed.
            if (context != null) {
                try {
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }
}
