/*
 * Shows the grid profile list for managing profiles, with the current default profile drawn in its
 * own header row above the list. The view model supplies loading, error, network error, profile
 * list and default profile values, and observers here turn them into dialogs and visibility
 * changes. The fragment owns a mutable list that is refilled and passed to the recycler adapter.
 * The adapter calls back into onOptionClick for download, make-default and description actions. A
 * broadcast receiver registered in onStart and unregistered in onStop asks the view model to
 * re-check local profiles when a download finishes.
 */
package com.dalvaza.installer.view.settings.zallerio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentZalleRioBinding
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.GridProfilesResponse.ZalleRio
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.GridProfilesDownloader
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.listeners.OnResultListener
import com.dalvaza.installer.view.home.MainActivity
import app.util.compat.AndroidApiHelper
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

/**
 * Hilt entry point, so the view model from viewModels() can be injected; it also listens for
 * option clicks from list rows.
 */
@AndroidEntryPoint
class ZalleRioFragment : Hilt_ZalleRioFragment(), ManageZalleRioAdapter.OnProfileOptionClickListener {

    /**
     * Set in onAttach by casting the context, so attaching to any host other than MainActivity
     * throws ClassCastException.
     */
    private lateinit var nnActivity: MainActivity
    lateinit var nnContext: Context
    /**
     * Valid only after onCreateView runs; observers and listeners read it through the view
     * lifecycle.
     */
    lateinit var binding: FragmentZalleRioBinding

    /**
     * List handed to the adapter at setup; it is cleared and refilled in place, and each refill is
     * followed by notifyDataSetChanged.
     */
    private val dataSet = ArrayList<ZalleRio>()
    /**
     * Scoped to this fragment, so it lives across view re-creation but not beyond the fragment.
     */
    val viewModel: ZalleRioViewModel by viewModels()


    companion object {
        fun newInstance() = ZalleRioFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        nnContext = context
        nnActivity = context as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentZalleRioBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is set up before observing, so list updates from the observers always find
        // an adapter to notify.
        updateNavigationBar(binding)
        setUpRecyclerView(binding)
        setUpUserActionListeners(binding)
        setUpPopupMenu(binding)
        requestZalleRioData()
        observeZalleRioDataResponse()
    }

    private fun observeZalleRioDataResponse() {
        // A non-null message shows the progress dialog with that text, and null hides it.
        viewModel.loading.observe(viewLifecycleOwner) { message ->
            DialogUtils.showDialog(nnActivity, message != null, message)
        }
        viewModel.error.observe(viewLifecycleOwner) { error: Error? ->
            if (error == null) return@observe
            DialogUtils.showError(error, nnContext, nnActivity.supportFragmentManager)
            // Shows the empty layout only if no profiles are loaded yet, so an error after a good
            // load keeps the list visible.
            showNoDataView()
        }
        viewModel.zalleRioData.observe(viewLifecycleOwner) { responseData ->
            if (responseData == null) return@observe

            binding.apply {
                // Any non-null response hides the empty layout, even one with no profiles; that
                // case is shown by tvNoZalleRio instead.
                noDataLayout.visibility = View.GONE

                dataSet.clear()

                // the default profile is shown separately, so it is left out of the list
                val profiles =
                    responseData.gridProfiles
                        ?.filter { it?.id != viewModel.defaultProfile.value?.id }
                        ?.filterNotNull() ?: emptyList()
                // Example: profiles with ids 1, 2 and 3 and default id 2 give 1 and 3, which then
                // pass through the view model's state filter. Null entries are always dropped.
                dataSet.addAll(viewModel.getFilteredProfilesBasedOnStates(profiles.toMutableList()))
                tvNoZalleRio.visibility = if (dataSet.size > 0) View.GONE else View.VISIBLE
                rvZalleRio.adapter?.notifyDataSetChanged()
            }
        }
        viewModel.defaultProfile.observe(viewLifecycleOwner) { profile ->
            binding.apply {
                // With a default, the header shows its name, date and menu button; without one,
                // only a not-selected message stays visible.
                if (profile != null) {
                    tvProfileName.visibility = View.VISIBLE
                    ivDownloaded.visibility = View.VISIBLE
                    ivMoreOptions.visibility = View.VISIBLE
                    tvUpdated.visibility = View.VISIBLE
                    // The version is appended only when present, so name North and version 2 give
                    // "North (2)", and a null version gives "North".
                    tvProfileName.text =
                        profile.name + (profile.version?.let { " ($it)" } ?: "")
                    tvUpdated.text = getString(
                        R.string.last_updated_on,
                        DateUtils.formatDate(profile.lastUpdatedOn)
                    )
                    // Overrides the VISIBLE set above, so the tick shows only for a profile
                    // already on the device.
                    ivDownloaded.visibility =
                        if (profile.isDownloaded) View.VISIBLE else View.GONE
                } else {
                    tvProfileName.visibility = View.GONE
                    tvUpdated.visibility = View.VISIBLE
                    tvUpdated.text = getString(R.string.grid_profile_not_selected)
                    ivDownloaded.visibility = View.GONE
                    ivMoreOptions.visibility = View.GONE
                }
            }
        }
        viewModel.networkError.observe(viewLifecycleOwner) {
            // Any network error emission shows the empty layout under the same no-profiles
            // condition as errors.
            showNoDataView()
        }
    }

    private fun requestZalleRioData() {
        viewModel.apply {
            // Starts the fetch; results arrive through the observers set up next.
            fetchZalleRio()
            defaultProfile
        }
    }

    override fun onOptionClick(result: ZalleRio?, optionView: MenuItem) {
        // A null profile, such as a header click with no default set, makes every option a no-op.
        val result = result ?: return

        when (optionView.itemId) {
            R.id.download -> {
                GridProfilesDownloader.downloadProfile(nnContext, result, object : OnResultListener {
                    override fun onSuccess() {
                        // The result callback may run off the main thread, so the toast and
                        // refresh are posted to the UI thread and skipped if the fragment has no
                        // activity.
                        activity?.runOnUiThread {
                            // The message depends on the clicked item's title: the download title
                            // gives the downloaded message, and any other title, such as the
                            // update title set for the header menu, gives the updated message.
                            val message = if (optionView.title == getString(R.string.download))
                                getString(R.string.grid_profile_downloaded_successfully)
                            else
                                getString(R.string.grid_profile_updated_successfully)
                            Utility.showToast(nnContext, message)
                            binding.rvZalleRio.adapter?.notifyDataSetChanged()
                        }
                    }
                })
                // Refreshes rows right after the download starts, and again when it succeeds.
                binding.rvZalleRio.adapter?.notifyDataSetChanged()
                // Online, the toast names the profile being downloaded; offline, it says the
                // download was queued.
                if (NetworkUtility.isDeviceOnLine(nnContext))
                    Utility.showToast(nnContext, buildString {
                        append(getString(R.string.downloading))
                        append(" ")
                        append(result.name)
                    })
                else
                    Utility.showToast(nnContext, getString(R.string.grid_prof_download_queued))
            }

            R.id.makeDefault -> {
                // A profile not yet on the device is downloaded first, with no result callback, so
                // the new default can be used once the file arrives.
                if (!result.isDownloaded) {
                    GridProfilesDownloader.downloadProfile(nnContext, result)
                    binding.rvZalleRio.adapter?.notifyDataSetChanged()
                }
                Timber.d("ZalleRio : user setting default to : " + result.id)
                viewModel.setDefaultProfile(result)
                Utility.showToast(nnContext, "Default profile ${result.name}")

                // remove it from the recyclerview
                dataSet.clear()
                viewModel.let {
                    val responseData = it.zalleRioData.value
                    // Rebuilt from the full response, leaving out only the new default, so the old
                    // default returns to the list. Example: profiles A, B, C with default A, then
                    // B is made default: the list becomes A and C before the state filter.
                    val profiles =
                        responseData?.gridProfiles?.filter { profile -> profile?.id != result.id }
                            ?.filterNotNull()
                            ?: emptyList()
                    val filteredProfiles =
                        it.getFilteredProfilesBasedOnStates(profiles.toMutableList())
                    dataSet.addAll(ArrayList(filteredProfiles))
                }
                binding.tvNoZalleRio.visibility = if (dataSet.size > 0) View.GONE else View.VISIBLE
                binding.rvZalleRio.adapter?.notifyDataSetChanged()

                //apply filter
                val query = binding.etSearch.text.toString().trim()
                // The refill shows the unfiltered list again, so any search text in the box is
                // reapplied.
                if (query.isNotEmpty()) {
                    (binding.rvZalleRio.adapter as ManageZalleRioAdapter).filter.filter(query)
                }
            }

            R.id.description -> {
                // Shows the profile description with only an OK button.
                DialogUtils.showBasicYesNoDialog(
                    nnContext, false, 0, null, 0, null,
                    result.description, null, getString(R.string.ok),
                    null, null, null, null, null,
                    null, false, false
                )

            }
        }
    }

    private fun setUpUserActionListeners(binding: FragmentZalleRioBinding) {
        binding.apply {
            btRefresh.setOnClickListener {
                // Fetching again re-runs every observer above with the new response.
                viewModel.fetchZalleRio()
            }
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    val query = s.toString().trim().length
                    // The adapter filter runs asynchronously, so the empty label is updated in
                    // this callback from the adapter's item count after filtering.
                    val listener = Filter.FilterListener {
                        tvNoZalleRio.visibility =
                            if ((binding.rvZalleRio.adapter as ManageZalleRioAdapter).itemCount > 0) View.GONE else View.VISIBLE
                    }
                    // A query that is blank or only spaces filters with an empty string, which the
                    // adapter receives in place of the text.
                    if (query > 0) {
                        (binding.rvZalleRio.adapter as ManageZalleRioAdapter).filter.filter(s.toString().trim(), listener)
                    } else {
                        (binding.rvZalleRio.adapter as ManageZalleRioAdapter).filter.filter("", listener)
                    }
                }
            })
        }
    }

    private fun setUpPopupMenu(binding: FragmentZalleRioBinding) {
        binding.apply {
            // Built once per view and anchored to the header's menu button; it always acts on the
            // current default profile.
            val popupMenu = PopupMenu(nnContext, ivMoreOptions)
            popupMenu.menuInflater.inflate(R.menu.grid_profile_options, popupMenu.menu)
            // Make-default is hidden because this menu belongs to the profile that is already the
            // default.
            popupMenu.menu.findItem(R.id.makeDefault).isVisible = false
            popupMenu.setOnMenuItemClickListener { menuItem ->
                onOptionClick(viewModel.defaultProfile.value, menuItem)
                true
            }
            ivMoreOptions.setOnClickListener {
                val downloadItem = popupMenu.menu.findItem(R.id.download)
                // Retitled on each open so the title and the success toast in onOptionClick match
                // the default's download state.
                downloadItem.title = getString(if (viewModel.defaultProfile.value?.isDownloaded == true) R.string.update else R.string.download)
                popupMenu.show()
            }
        }
    }

    private fun setUpRecyclerView(binding: FragmentZalleRioBinding) {

        binding.rvZalleRio.apply {
            layoutManager = LinearLayoutManager(nnContext)
            // The fragment is passed as the option click listener, so row menu actions reach
            // onOptionClick.
            adapter = ManageZalleRioAdapter(
                dataSet,
                this@ZalleRioFragment
            )
        }

    }

    private fun updateNavigationBar(binding: FragmentZalleRioBinding) {
        binding.tbZalleRio.apply {
            addHeaderTitles(getString(R.string.manage_grid_profile))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                nnActivity.onBackPressed()
            }
            setOption_2_Visibility(true)
            setOption_2(
                R.drawable.ic_info,
                View.OnClickListener {
                    // The info icon in the toolbar opens an explanatory dialog.
                    DialogUtils.showZalleRioInfoDialog(nnContext, layoutInflater)
                }
            )
        }
    }

    private fun showNoDataView() {
        val responseData = viewModel.zalleRioData.value
        // Treats a missing response, a null list and an empty list alike.
        if (responseData?.gridProfiles.isNullOrEmpty()) {
            binding.noDataLayout.visibility = View.VISIBLE
        }
    }

    private val downloadCompleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A finished download can change which profiles are on the device, so the view model
            // re-checks local profiles.
            viewModel.verifyLocalProfiles()
        }
    }

    override fun onStart() {
        super.onStart()
        // API 33 and later go through AndroidApiHelper to register the receiver; older levels use
        // the plain registerReceiver call. Both listen for the same action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context?.let {
                AndroidApiHelper.registerReceiver(
                    it,
                    downloadCompleteReceiver,
                    IntentFilter(
                        "FILE_DOWNLOAD_COMPLETE"
                    )
                )
            }
        else
            context?.registerReceiver(
                downloadCompleteReceiver,
                IntentFilter(
                    "FILE_DOWNLOAD_COMPLETE"
                )
            )
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart, so the receiver is active only while the
        // fragment is started.
        nnActivity.unregisterReceiver(downloadCompleteReceiver)
    }

}
