/*
 * Lists a site's storage arrays and offers a layout builder entry while the device is online. The
 * list is first filled from the cached site's battery arrays. It is refreshed on each resume
 * through the view model, whose arrays LiveData feeds updateArraysList and whose loading flag
 * drives a progress dialog. Tapping the builder row, or the launch flag from newInstance, opens
 * ArrayBuilderActivity; on return the site is re-read and MainActivity is asked to refresh the
 * system status. The error text doubles as a retry button and shows whenever the adapter holds no
 * arrays.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoySn
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.ArraysListAdapter
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity

class StorageArraysFragment : BaseFragment() {

    companion object {
        /**
         * Sets the fields directly, not through arguments; the passed system is replaced by the
         * site from SiteDataManager once the view is created.
         */
        fun newInstance(system: EnSystem?, launchLayoutBuilder: Boolean): StorageArraysFragment {
            val fragment = StorageArraysFragment()
            fragment.system = system
            fragment.launchArrayBuilder = launchLayoutBuilder
            return fragment
        }
    }

    private var system: EnSystem? = null
    /**
     * One-shot request to open the builder as soon as the view exists.
     */
    private var launchArrayBuilder = false
    /**
     * Last array tapped in the list, stored only when the site has at least one envoy.
     */
    private var currentArray: EnArray? = null
    private var viewModel: EnchargeAndArrayViewModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[EnchargeAndArrayViewModel::class.java]
        system = SiteDataManager.getInstance().site
        showLayoutBuilderButton()
        requireView().findViewById<AppCompatTextView>(R.id.tvError).setOnClickListener {
            // Retry refetches arrays for the current site; nothing happens when no site is loaded.
            system?.let { viewModel?.fetchArrays(it.systemId) }
        }
        viewModel?.apply {
            arrays.observe(viewLifecycleOwner) {
                it?.let { updateArraysList(it) }
            }
            isLoading.observe(viewLifecycleOwner) {
                if (it) {
                    DialogUtils.showDialog(activity, true)
                } else {
                    DialogUtils.showDialog(activity, false)
                }
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.clArrayBuilder).setOnClickListener {
            launchLayoutBuilderActivity()
        }
        // Seeds the list with cached arrays, or an empty list when there are none, so the error
        // check below has an adapter to test before the first fetch returns.
        setAdapter(system?.batteryArrays ?: listOf())
        showHideError(getString(R.string.no_layouts_are_available))
        if (launchArrayBuilder) {
            // Cleared before launching so a later onViewCreated on this same instance does not
            // open the builder again.
            launchArrayBuilder = false
            launchLayoutBuilderActivity()
        }
    }

    private fun launchLayoutBuilderActivity() {
        val preferences = PreferencesManager.getInstance(context)
        // Secondary-account logins get an access-denied dialog instead of the builder.
        if (preferences!=null && preferences.isSecondaryAccountLoggedIn) {
            DialogUtils.showAccessDeniedDialog(context)
        } else {
            activity?.let {
                val intent = Intent(requireActivity(), ArrayBuilderActivity::class.java)
                intent.putExtra("ENCHARGES", true)
                intent.putExtra("SYSTEM", system)
                // Request code 122 is the one onActivityResult matches.
                startActivityForResult(intent, 122)
            }
        }
    }

    private fun setAdapter(data: List<EnArray>) {
        requireView().findViewById<RecyclerView>(R.id.rvArrays).adapter = ArraysListAdapter(data, true) {
            // The adapter passes the tapped view; its tag carries the EnArray, and views with any
            // other tag are ignored.
            if (it.tag is EnArray) {
                (it.tag as EnArray).let { selectedArray ->
                    system?.envoys?.let { envoys ->
                        val envoysToBeShown =
                            envoys.map { envoy -> EnvoySn(envoy.serialNumber) }
                        // The mapped envoy list is only checked for being non-empty. With no
                        // envoys a toast is shown, and with a null system or envoy list nothing
                        // happens.
                        if (envoysToBeShown.isNotEmpty()) {
                            currentArray=selectedArray
                        } else {
                            Utility.showToast(context, getString(R.string.no_envoys_found))
                        }
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvArrays).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    // Shows the error text when there is no adapter or its list is empty
    private fun showHideError(errorMessage: String? = null) {
        // The error becomes visible when the list has no adapter, or when it has an
        // ArraysListAdapter whose list is empty; a null message leaves the current text.
        if (requireView().findViewById<RecyclerView>(R.id.rvArrays) == null || requireView().findViewById<RecyclerView>(R.id.rvArrays).adapter == null || (requireView().findViewById<RecyclerView>(R.id.rvArrays).adapter as? ArraysListAdapter)?.data?.isEmpty() == true) {
            requireView().findViewById<AppCompatTextView>(R.id.tvError)?.visibility = View.VISIBLE
            errorMessage?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tvError)?.text = it
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvError)?.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked, so any result code, including a cancel, triggers the
        // reload.
        if (requestCode == 122) {
            system = SiteDataManager.getInstance().site
            system?.let {
                (activity as? MainActivity)?.refreshSystemStatusScreen(it.systemId, true)
            }
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Reacts to every change in either direction; the button state is read fresh from
        // NetworkUtility rather than from isConnected.
        showLayoutBuilderButton()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_storage_arrays, container, false)
    }

    override fun onResume() {
        super.onResume()
        val site = SiteDataManager.getInstance().site
        if (site != null) {
            // Runs on every resume, including the return from the builder; results arrive through
            // the arrays observer, not here.
            viewModel?.fetchArrays(site.systemId)
        }
    }

    fun updateArraysList(list: ArrayList<EnArray>?) {
        // A null list is dropped, leaving the current rows in place.
        list ?: return
        ((requireView().findViewById<RecyclerView>(R.id.rvArrays)?.adapter) as? ArraysListAdapter)?.data = list
        requireView().findViewById<RecyclerView>(R.id.rvArrays)?.adapter?.notifyDataSetChanged()
        // Re-evaluates the error against the new data, for example hiding it once a fetch returns
        // two arrays.
        showHideError(getString(R.string.no_layouts_are_available))
        (activity as? MainActivity)?.isRefresh?.value = true
    }

    fun showLayoutBuilderButton() {
        // Needs a created view, since requireView throws otherwise; it is called from
        // onViewCreated and on connectivity changes.
        requireView().findViewById<AppCompatTextView>(R.id.tvArrayBuilder).text = getString(R.string.layout_builder)
        requireView().findViewById<AppCompatTextView>(R.id.tvCreateArrayHelperText).text = getString(R.string.please_connect_to_internet_to_create_a_layout)
        requireView().findViewById<ConstraintLayout>(R.id.clArrayBuilder)?.let {
            // Online shows the builder row and hides the helper text; offline shows the helper
            // text asking for internet and hides the row.
            if (NetworkUtility.isDeviceOnLine(context)) {
                requireView().findViewById<AppCompatTextView>(R.id.tvCreateArrayHelperText).visibility = View.GONE
                it.visibility = View.VISIBLE
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvCreateArrayHelperText).visibility = View.VISIBLE
                it.visibility = View.GONE
            }
        }
    }

}
