/*
 * Shows the app's version history as a list of Android entries, with a progress dialog while
 * loading and a web page for a tapped entry. onViewCreated gets the view model, sets up the
 * toolbar, and observes the history data and the loading message. It then installs the adapter and
 * finally starts the request through the private getVersionHistory extension, which enqueues a
 * Retrofit call. The progress dialog is kept in the static Utility.progresDialog, so it is shared
 * with any other code that uses that field.
 */
package com.dalvaza.installer.view.settings

import com.dalvaza.installer.view.base.NetworkCallbackState
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.VersionHistoryData
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.adapter.VersionHistoryAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.systems.WebViewActivity
import com.dalvaza.installer.viewmodel.VersionHistoryViewModel
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.repository.VersionHistoryRepoCallback
import retrofit2.Call

class VersionHistoryFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VersionHistoryViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?  = inflater.inflate(R.layout.fragment_version_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping the provider to this fragment means the view model, and any data it already
        // loaded, is kept across configuration changes.
        viewModel  = ViewModelProvider(this).get(VersionHistoryViewModel::class.java)

        /*Setup the action bar*/
        val tbVersionHistory:EnToolbar=requireView().findViewById(R.id.tbVersionHistory)
        tbVersionHistory.addHeaderTitles(getString(R.string.version_history))
        tbVersionHistory.setNavigationIcon(R.drawable.ic_back)
        tbVersionHistory.setNavigationOnClickListener { activity?.onBackPressed() }

        viewModel.versionHistoryData.observe(viewLifecycleOwner, Observer {
            if (null != it) {
                with(requireView().findViewById<RecyclerView>(R.id.rvVersionHistory)) {
                    val adapter = (this.adapter as VersionHistoryAdapter)

                    // Lists with more than one entry are shown in reverse order, so [v1, v2, v3]
                    // is shown as v3, v2, v1. Lists of zero or one entry are only copied.
                    val versionList: List<VersionHistoryData> = if (it.size <= 1) {
                        it.toList()
                    } else {
                        it.toMutableList().apply { reverse() }
                    }

                    val newList: MutableList<VersionHistoryData> = mutableListOf()
                    versionList.forEach { version ->
                        if (true == version.platform?.contains("android")) {
                            newList.add(version)
                        }
                    }
                    // The whole list is replaced, and the next line redraws every row.
                    adapter.data = newList
                    (requireView().findViewById<RecyclerView>(R.id.rvVersionHistory).adapter as VersionHistoryAdapter).notifyDataSetChanged()
                }
            }
        })

        /*Loading Observer*/
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            // A non-null value is the message to show, and null means loading has finished.
            if (it != null) {
                // A dialog that is already showing is reused, so a new message only changes its
                // text instead of opening a second dialog.
                if ((Utility.progresDialog == null || !Utility.progresDialog!!.isShowing)) {
                    // With no activity, no new dialog is made, and the calls below act on whatever
                    // is left in the shared field.
                    if (activity != null)
                        Utility.progresDialog = Dialog(activity!!)
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = it
            } else {
                try {
                    // An IllegalArgumentException from dismiss is ignored. The finally block
                    // always clears the field, so the next loading message builds a fresh dialog.
                    if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                        Utility.progresDialog!!.dismiss()
                    }
                } catch (e: IllegalArgumentException) {
                } finally {
                    Utility.progresDialog = null
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rvVersionHistory).apply {
            layoutManager = LinearLayoutManager(this@VersionHistoryFragment.context)
            // The adapter starts empty, and the data observer casts it back to
            // VersionHistoryAdapter. The lambda's argument is passed as the page URL.
            adapter = VersionHistoryAdapter(emptyList()) {
                val title = this@VersionHistoryFragment.resources.getString(R.string.version_history)
                val context: Context? = activity
                if (context != null) {
                    // The page is opened only when the device is online; otherwise a toast is
                    // shown.
                    if (NetworkUtility.isDeviceOnLine(context)) {
                        context.run {
                            startActivity(
                                Intent(context, WebViewActivity::class.java).apply {
                                    putExtra("URL", it)
                                    putExtra("NAME", title)
                                })
                        }
                    } else {
                        val text: String = context.getString(R.string.network_unavailable)
                        try {
                            // The toast is skipped when the string resource is empty.
                            if (!TextUtils.isEmpty(text)) {
                                Toast.makeText(context, text, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // Runs after the observers and the adapter are in place, so results can be shown once they
        // arrive.
        viewModel.getVersionHistory()
        AnalyticsUtil.getInstance().setCurrentScreen(activity, "Version History")
    }

    /**
     * Connectivity changes are ignored here; the list is loaded only once, in onViewCreated.
     */
    override fun onConnectivityChange(boolean: Boolean, tag: NetworkCallbackState) {

    }
}

/**
 * Loads the version history list from the version history host; VersionHistoryRepoCallback puts
 * the result (or an empty list) into versionHistoryData and ends the loading state.
 */
private fun VersionHistoryViewModel.getVersionHistory() {
    // The application context supplies the loading text and the environment that provides the base
    // URL.
    val context = getApplication<android.app.Application>()
    repo.setLoading(context.getString(R.string.loading))
    // The call is cast to Call<Any> before it is enqueued. Generic erasure means this cast is not
    // checked at runtime, which is why the warning is suppressed.
    @Suppress("UNCHECKED_CAST")
    (ApiClientHelper.createInstance(Utility.getEnvironment(context).versionHistoryUrl)
        .getVersionHistory() as Call<Any>).enqueue(VersionHistoryRepoCallback(repo))
}
