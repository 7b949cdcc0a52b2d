/*
 * Shows the battery arrays of the current site in a list and lets the user open the layout
 * builder. When its view is created, it takes a view model and the site from SiteDataManager,
 * fills the list from the site's arrays, and observes the view model's arrays. Each observed list
 * replaces the adapter data and rechecks the empty-state label. Fetches start on resume and on
 * taps of the error label. The builder button shows only while the device is online and is
 * rechecked on every connectivity change, and returning from the builder reloads the site and asks
 * MainActivity to refresh its status screen.
 */
package com.dalvaza.installer.view.systems

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Array
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.ArraysListAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.EnchargeAndArrayViewModel

class StorageArraysFragment : BaseFragment() {

    /**
     * Set in onViewCreated and null before that, so fetches requested earlier are skipped by the
     * safe calls.
     */
    var viewModel: EnchargeAndArrayViewModel? = null
    /**
     * Site snapshot taken in onViewCreated and taken again after the builder returns; the builder
     * receives it as the SYSTEM extra.
     */
    var system: EnSystem? = null
    /**
     * If this is set before the view is created, onViewCreated clears it and opens the builder
     * exactly once.
     */
    var launchArrayBuilder = false
    /**
     * Last array tapped in the list, stored only when the site has at least one envoy.
     */
    var currentArray: Array? = null

    companion object

    /**
     * create layout builder page
     */
    fun launchLayoutBuilderActivity() {
        val sharedPreference: PreferencesManager? = PreferencesManager.getInstance(context)
        // A logged-in secondary account gets only an access denied dialog, and the builder is not
        // started.
        if (sharedPreference != null && sharedPreference.isSecondaryAccountLoggedIn) {
            AlertDialog.Builder(context)
                .setMessage(R.string.access_denied)
                .setPositiveButton(R.string.ok, null)
                .show()
        } else {
            if (activity != null) {
                val intent = Intent(requireActivity(), ArrayBuilderActivity::class.java)
                intent.putExtra("ENCHARGES", true)
                intent.putExtra("SYSTEM", system)
                // 122 is the request code that onActivityResult matches.
                startActivityForResult(intent, 122)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the builder, whatever its result code, re-reads the site and passes its
        // id to MainActivity; if the site is null, nothing is refreshed.
        if (requestCode == 122) {
            system = SiteDataManager.getInstance().site
            system?.let {
                val systemId: Long = it.systemId
                (activity as? MainActivity)?.refreshSystemStatusScreen(systemId)
            }
        }
    }

    override fun onConnectivityChange(isConnected: Boolean) {
        // Rechecks the network on each change, switching between the builder button and the
        // connect hint.
        showLayoutBuilderButton()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_storage_arrays, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // refresh the arrays of the current site
        val system = SiteDataManager.getInstance().site
        if (system != null) {
            val systemId = system.systemId
            viewModel?.fetchArrays(systemId)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(EnchargeAndArrayViewModel::class.java)
        system = SiteDataManager.getInstance().site

        showLayoutBuilderButton()
        requireView().findViewById<AppCompatTextView>(R.id.tvError)
            .setOnClickListener(StorageArraysClickListener(StorageArraysClickListener.POS0, this))

        viewModel?.arrays?.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // Null emissions are dropped. A non-null list replaces the adapter data, redraws the
            // whole list, recomputes the empty label and sets MainActivity's isRefresh to true.
            if (it != null) {
                val rvAdapter: RecyclerView.Adapter<*>? =
                    this@StorageArraysFragment.view?.findViewById<RecyclerView>(R.id.rvArrays)?.adapter
                (rvAdapter as? ArraysListAdapter)?.let { adapter ->
                    adapter.data = it
                }
                this@StorageArraysFragment.view?.findViewById<RecyclerView>(R.id.rvArrays)?.adapter?.notifyDataSetChanged()
                showHideError(getString(R.string.no_layouts_are_available))
                (activity as? MainActivity)?.isRefresh?.value = true
            }
        })

        // open the layout builder on tap
        requireView().findViewById<ConstraintLayout>(R.id.clArrayBuilder)
            .setOnClickListener(StorageArraysClickListener(StorageArraysClickListener.POS1, this))

        // create data to be set on adapter
        val data: List<Array> = system?.batteryArrays ?: emptyList()
        // Rows carry their Array in the view tag; taps on views with any other tag fall through
        // the when and do nothing.
        val onClickListener = View.OnClickListener { view ->
            when (view.tag) {
                is Array -> {
                    // remember the tapped array only when the site has envoys
                    system?.let {
                        val envoyList: List<EnvoySn>? =
                            it.envoys?.map { x -> EnvoySn(x.serialNumber) }
                        // A null envoys list does nothing, an empty list shows a toast, and a
                        // non-empty list stores the tapped array.
                        if (envoyList != null) {
                            if (envoyList.isEmpty()) {
                                val context = this@StorageArraysFragment.context
                                val message = getString(R.string.no_envoys_found)
                                if (context != null) {
                                    // A failure while showing the toast is caught and only its
                                    // stack trace is printed.
                                    try {
                                        if (!TextUtils.isEmpty(message)) {
                                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                        }
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                    }
                                }
                            } else {
                                currentArray = view.tag as Array
                            }
                        }
                    }
                }
            }
        }


        requireView().findViewById<RecyclerView>(R.id.rvArrays).adapter =
            ArraysListAdapter(data, true, onClickListener)
        requireView().findViewById<RecyclerView>(R.id.rvArrays).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Sets the label for the initial data before any fetch result arrives.
        showHideError(getString(R.string.no_layouts_are_available))
        // Runs after the adapter and layout manager are set, so the screen is complete behind the
        // builder.
        if (launchArrayBuilder) {
            launchArrayBuilder = false
            launchLayoutBuilderActivity()
        }
    }

    /**
     * hide and show error label
     */
    fun showHideError(errorText: String?) {
        // The label is hidden when the list has an adapter that is not an ArraysListAdapter with
        // empty, non-null data. For example, 3 arrays hides it, while 0 arrays shows it with
        // errorText. With no adapter, or with empty data and a null errorText, the code falls
        // through and shows the label, setting text only if errorText is given.
        val rvAdapter: RecyclerView.Adapter<*>? =
            view?.findViewById<RecyclerView>(R.id.rvArrays)?.adapter

        if (rvAdapter != null) {
            val adapter: ArraysListAdapter? = rvAdapter as? ArraysListAdapter
            var success = false
            if (adapter != null && adapter.data != null && adapter.data?.isEmpty() == true) {
                view?.findViewById<AppCompatTextView>(R.id.tvError)?.visibility =
                    View.VISIBLE
                if (errorText != null) {
                    view?.findViewById<AppCompatTextView>(R.id.tvError)?.text = errorText
                    success = true
                }
            } else {
                view?.findViewById<AppCompatTextView>(R.id.tvError)?.visibility = View.GONE
                success = true
            }
            if (success) {
                return
            }
        }
        view?.findViewById<AppCompatTextView>(R.id.tvError)?.visibility = View.VISIBLE
        if (errorText != null) {
            view?.findViewById<AppCompatTextView>(R.id.tvError)?.text = errorText
        }
    }

    /**
     * show the layout builder button if internet is available,
     * otherwise show a hint to connect to the internet
     */
    fun showLayoutBuilderButton() {
        // Both texts are reset on every call, before visibility is chosen.
        requireView().findViewById<AppCompatTextView>(R.id.tvArrayBuilder).text =
            getString(R.string.layout_builder)

        requireView().findViewById<AppCompatTextView>(R.id.tvCreateArrayHelperText).text =
            getString(R.string.please_connect_to_internet_to_create_a_layout)

        requireView().findViewById<ConstraintLayout>(R.id.clArrayBuilder)?.let { view ->
            // check if connection available and set the corresponding view over builder button
            val isConnected = NetworkUtility.isDeviceOnLine(context)
            // Online shows the builder button and hides the hint; offline does the reverse.
            if (isConnected) {
                requireView().findViewById<AppCompatTextView>(R.id.tvCreateArrayHelperText).visibility =
                    View.GONE
                view.visibility = View.VISIBLE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvCreateArrayHelperText).visibility =
                    View.VISIBLE
                view.visibility = View.GONE
            }
        }
    }
}
