/*
 * Shows a screen listing version history entries filtered to Android. onViewCreated wires the view
 * model's data and loading LiveData to the list and to a dialog, installs an empty adapter, then
 * starts the fetch. Each data update replaces the adapter's list newest-first and refreshes it.
 * Tapping a row hands its value to Utility.loadUrl with the screen title.
 */
package com.dalvaza.installer.view.settings.versionhistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.VersionHistoryData
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.view.custom.EnToolbar

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val Fragment.rvVersionHistory: RecyclerView get() = requireView().findViewById(R.id.rvVersionHistory)
/**
 * Each read repeats the findViewById lookup through requireView, so these throw if used before the
 * view exists or after it is destroyed.
 */
private val Fragment.tbVersionHistory: EnToolbar get() = requireView().findViewById(R.id.tbVersionHistory)
class VersionHistoryFragment : BaseFragment() {

    // Assigned in onViewCreated, before anything below reads it.
    private lateinit var viewModel : VersionHistoryViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_version_history, container,false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same instance and its LiveData are reused when the view
        // is recreated.
        viewModel = ViewModelProvider(this).get(VersionHistoryViewModel::class.java)
        updateNavigationBar()
        viewModel.versionHistoryData.observe(viewLifecycleOwner) { populateVersionHistory(it) }
        viewModel.loading.observe(viewLifecycleOwner) { showDialogMessage(it) }
        rvVersionHistory.layoutManager = LinearLayoutManager(context)
        // Starts empty so the cast in populateVersionHistory finds a VersionHistoryAdapter when
        // the first list arrives.
        rvVersionHistory.adapter = VersionHistoryAdapter(listOf()) {
            Utility.loadUrl(activity, resources.getString(R.string.version_history), it)
        }
        // Issued only after the observers and adapter are in place.
        viewModel.getVersionHistory()

        AnalyticsUtil.getInstance().setCurrentScreen(activity,"Version History")
    }

    private fun updateNavigationBar() {
        tbVersionHistory.addHeaderTitles(getString(R.string.version_history))
        tbVersionHistory.setNavigationIcon(R.drawable.ic_back)
        tbVersionHistory.setNavigationOnClickListener { onNavigationBackClicked(it) }
    }

    companion object {
        fun newInstance() = VersionHistoryFragment()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Connectivity changes need no handling on this screen
    }

    //Click Handlers
    private fun onNavigationBackClicked(view: View) {
        activity?.onBackPressed()
    }

    // A non-null message shows the dialog with that text; null passes false as the show flag.
    private fun showDialogMessage(message:String?){
        DialogUtils.showDialog(activity,message != null,message)
    }

    // A null list leaves the current rows unchanged.
    private fun populateVersionHistory(data: List<VersionHistoryData>?) {
        if(data != null){
            val adapter = rvVersionHistory.adapter as VersionHistoryAdapter

            // Reversing before filtering puts the last server entry first: [A android, B ios, C
            // android] becomes [C, A]. The match is case-sensitive, and entries with a null
            // platform are dropped.
            adapter.data = data.reversed().filter {
                it.platform?.contains("android") ?: false
            }
            (rvVersionHistory.adapter as VersionHistoryAdapter).notifyDataSetChanged()
        }
    }
}
