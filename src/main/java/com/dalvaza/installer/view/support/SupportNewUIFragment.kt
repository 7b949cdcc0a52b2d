/*
 * Builds the Support screen as a RecyclerView of section headers and tappable rows, then routes
 * each tap by matching the row's title text. onViewCreated sets the title, then setUpDefaults
 * creates the view model and fills the item list, then setUpRecyclerView binds that list to an
 * adapter whose click callback is listItemClicked, and last observeForRequestData listens for the
 * community link. That order matters because viewModel and supportItems are lateinit and are first
 * assigned in setUpDefaults. A tap pushes a fragment onto MainActivity, starts an activity, asks
 * the view model for data, or opens a guide PDF. Guides open from a URL when the device is online
 * and from a local file in the support folder when it is offline.
 */
package com.dalvaza.installer.view.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentSupportNewUiBinding
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.support.RangeTestUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.cases.CaseFragment
import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyActivity
import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyFragment
import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementFragment
import com.dalvaza.installer.view.support.faq.FAQFragment
import com.dalvaza.installer.view.support.rangetest.RangeTestInfoFragment
import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryFragment
import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryFragmentOld
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber

/**
 * Hosts the Support tab. Network state is checked at tap time rather than tracked, so the list
 * does not rebuild when connectivity changes.
 */
class SupportNewUIFragment : BaseFragment() {
    /**
     * Assigned in onCreateView. It is safe to read only from onViewCreated onward.
     */
    private lateinit var binding: FragmentSupportNewUiBinding
    /**
     * Scoped to this fragment in setUpDefaults. The click handler and the community observer both
     * depend on it.
     */
    private lateinit var viewModel: SupportViewModel
    /**
     * Holds the rows in display order, headers included. It is filled once per view creation and
     * handed to the adapter.
     */
    private lateinit var supportItems: ArrayList<SupportNewItems>

    companion object {
        // Takes no arguments, so the fragment needs nothing from a Bundle.
        fun newInstance(): SupportNewUIFragment {
            return SupportNewUIFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentSupportNewUiBinding.inflate(inflater, container, false)

        // Returning the binding root lets onViewCreated use binding and its views.
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar()
        // This call must come before the next two, because they read viewModel and supportItems.
        // Without it, accessing those lateinit properties throws.
        setUpDefaults()
        setUpRecyclerView()
        observeForRequestData()
    }

    /**
     * Does nothing for a null item. A title that matches no branch, such as a header's text, also
     * falls through silently. Most navigation branches run only while a context exists, so a tap
     * after detach is ignored.
     */
    private fun listItemClicked(selectedItem: SupportNewItems?) {
        selectedItem?.let {
            // Items are matched by their localized title text, so a label here must equal the
            // title built in setUpDefaults.
            when (selectedItem.title) {
                getString(R.string.replace_envoy) -> {
                    (activity as? MainActivity)?.addFragment(
                        EnvoyReplacementFragment.newInstance(),
                        true,
                        true,
                        MainActivity.Tab.SUPPORT_NEW
                    )
                    this.logEvent("ReturnAndReplacement_selected", Bundle())
                }
                getString(R.string.support_cases) -> {
                    // A secondary account is blocked with an access-denied dialog instead of
                    // opening cases.
                    if (PreferencesManager.getInstance(context)?.isSecondaryAccountLoggedIn == true) {
                        DialogUtils.showAccessDeniedDialog(context)
                    } else {
                        Timber.i("Support > Cases Option clicked")
                        (activity as? MainActivity)?.addFragment(
                            CaseFragment.newInstance(),
                            true,
                            true,
                            MainActivity.Tab.SUPPORT_NEW
                        )
                        this.logEvent("Support_Cases_selected", Bundle())
                    }
                }
                getString(R.string.support_report_problem) -> {
                    Timber.i("Report a problem from UI : started")
                    // The fragment is pushed only while attached, but the analytics event below is
                    // logged either way.
                    context?.let {
                        (activity as? MainActivity)?.addFragment(
                            ReportAProblemFragment.newInstance(),
                            true,
                            true,
                            MainActivity.Tab.SUPPORT
                        )
                    }
                    this.logEvent("Report_problem_selected", Bundle())
                }
                getString(R.string.support_FAQ) -> {
                    context?.let {
                        (activity as? MainActivity)?.addFragment(
                            FAQFragment.newInstance(),
                            true,
                            true,
                            MainActivity.Tab.SUPPORT_NEW
                        )
                    }
                }
                getString(R.string.support_dalvaza_community) -> {
                    // When online, this only starts the request. The link is opened later by the
                    // communityLiveData observer in observeForRequestData. When offline, a
                    // snackbar is shown, and only if the view still exists.
                    if (NetworkUtility.isDeviceOnLine(context)) {
                        viewModel.getCommunitySSOLink()
                    } else {
                        Timber.i("get community link failed : no network")
                        view?.let {
                            Snackbar.make(
                                it,
                                getString(R.string.network_unavailable),
                                Snackbar.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                getString(R.string.support_contact) -> {
                    context?.let {
                        (activity as? MainActivity)?.addFragment(
                            ContactUsFragment.newInstance(),
                            true,
                            true,
                            MainActivity.Tab.SUPPORT_NEW
                        )
                    }
                }
                getString(R.string.directly_connect_to_envoy) -> {
                    context?.let {
                        // The connect screen opens only when the phone is already on the Envoy's
                        // AP network. Otherwise a dialog asks the user to join it first.
                        if (EnvoyHelper.isConnectedViaAPMode(it)) {
                            activity?.apply {
                                startActivity(
                                    Intent(
                                        activity,
                                        ConnectToEnvoyActivity::class.java
                                    )
                                )
                            }
                        } else {
                            showSelroBexDialog(getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_new))
                        }
                    }
                }
                getString(R.string.support_video_library) -> {
                    // The view model's A/B gate decides between the new and old video library
                    // screens. Both are pushed on the same tab.
                    if (viewModel.isABGatedForNewVideoLibrary()) {
                        context?.let {
                            (activity as? MainActivity)?.addFragment(
                                VideoLibraryFragment.newInstance(),
                                true,
                                true,
                                MainActivity.Tab.SUPPORT_NEW
                            )
                        }
                    }else {
                        context?.let {
                            (activity as? MainActivity)?.addFragment(
                                VideoLibraryFragmentOld.newInstance(),
                                true,
                                true,
                                MainActivity.Tab.SUPPORT_NEW
                            )
                        }
                    }
                }
                getString(R.string.range_test) -> {
                    navigateToRangeTest()
                }
                getString(R.string.support_request_system_access) -> {
                    context?.let {
                        (activity as? MainActivity)?.addFragment(
                            RequestSystemAccessFragment.newInstance(),
                            true,
                            true,
                            MainActivity.Tab.SUPPORT_NEW
                        )
                    }
                }
                getString(R.string.commissioning_guide) -> {
                    // When offline, the guide opens from a copy under
                    // SupportViewModel.SUPPORT_FOLDER. When online, the view model supplies the
                    // URL. If that URL is null, the tap does nothing. Otherwise the view model is
                    // asked to download the file if needed, and the URL is shown in
                    // Utility.loadUrl.
                    if (NetworkUtility.isDeviceOnLine(context).not()) {
                        openLocalPdfFile(
                            SupportViewModel.SUPPORT_FOLDER,
                            SupportViewModel.COMMISSIONINGG_GUIDE_FILENAME
                        )
                    } else {
                        val supportEnum = SupportEnum.COMMISSIONING_GUIDE
                        val pdfLink = viewModel.getSupportUrl(supportEnum)
                        pdfLink?.let {
                            viewModel.downloadIfNeeded(pdfLink, supportEnum)
                            Utility.loadUrl(
                                requireActivity(),
                                getString(R.string.commissioning_guide),
                                pdfLink,
                                null,
                                true
                            )
                        }
                    }
                }
                // Follows the same offline/online split as the commissioning guide, with the
                // best-practice file and URL.
                getString(R.string.best_practice) -> {
                    if (NetworkUtility.isDeviceOnLine(context).not()) {
                        openLocalPdfFile(
                            SupportViewModel.SUPPORT_FOLDER,
                            SupportViewModel.BEST_PRACTICE_FILENAME
                        )
                    } else {
                        val supportEnum = SupportEnum.BEST_PRACTICE
                        val pdfLink = viewModel.getSupportUrl(supportEnum)
                        pdfLink?.let {
                            viewModel.downloadIfNeeded(pdfLink, supportEnum)
                            Utility.loadUrl(requireActivity(), getString(R.string.best_practice), pdfLink, null, true)
                        }
                    }
                }
                // Follows the same offline/online split again, for the CT communication guide.
                getString(R.string.ct_communication_guide) -> {
                    if (NetworkUtility.isDeviceOnLine(context).not()) {
                        openLocalPdfFile(
                            SupportViewModel.SUPPORT_FOLDER,
                            SupportViewModel.CT_GUIDE_FILENAME
                        )
                    } else {
                        val supportEnum = SupportEnum.CT_GUIDE
                        val pdfLink = viewModel.getSupportUrl(supportEnum)
                        pdfLink?.let {
                            viewModel.downloadIfNeeded(pdfLink, supportEnum)
                            Utility.loadUrl(
                                requireActivity(),
                                getString(R.string.ct_communication_guide),
                                pdfLink,
                                null,
                                true
                            )
                        }
                    }
                }
                getString(R.string.connect_to_envoy) -> {
                    context?.let {
                        (activity as? MainActivity)?.addFragment(
                            ConnectToEnvoyFragment.newInstance(),
                            true,
                            true,
                            MainActivity.Tab.SUPPORT_NEW
                        )
                    }
                }
            }
        }
    }

    /**
     * Once the user has set the dont-show-again preference, the info screen is skipped and
     * RangeTestUtils chooses the next screen. A null PreferencesManager counts as not set, so the
     * info screen is shown.
     */
    private fun navigateToRangeTest() {
        if (PreferencesManager.getInstance(context)?.dontShowRangeTestInfoAgain == true) {
            RangeTestUtils.transitionToProperScreen(activity, requireContext(), viewModel)
        } else {
            (activity as? MainActivity)?.addFragment(
                RangeTestInfoFragment.newInstance(),
                true,
                true,
                MainActivity.Tab.SUPPORT_NEW
            )
        }
    }

    private fun observeForRequestData() {
        // The observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and
        // is re-added with each new view. Null responses are ignored.
        viewModel.communityLiveData.observe(viewLifecycleOwner) { response ->
            response?.let {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.communityLink)))
                } catch (activityNotFound: Exception) {
                    Timber.e("No supported app found ${activityNotFound.message}")
                }
            }
        }
    }

    /**
     * Only reached when the device is offline. That is why both a missing file and an error show
     * the no-internet toast rather than a file error.
     */
    private fun openLocalPdfFile(supportFolderName: String, fileName: String) {
        try {
            Timber.d("SupportNewUIFragment", "Opening file locally if available")
            val file = FileUtils.getFile(requireContext(), supportFolderName, fileName)
            if (file.exists()) {
                val intent = Intent(Intent.ACTION_VIEW)
                // FileProvider.getUriForFile throws IllegalArgumentException when the authority is
                // not a declared provider or the file lies outside its configured paths. The outer
                // catch turns that into the toast.
                val uri = FileProvider.getUriForFile(
                    requireContext(),
                    "com.dalvaza.installer",  // authority
                    file
                )
                intent.setDataAndType(uri, SupportViewModel.FILE_TYPE)
                // Assigning flags replaces any existing ones, so the read grant has to be added
                // after this line. Without that grant, the viewer app cannot open the content URI.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(intent)
                } catch (activityNotFound: Exception) {
                    Timber.d("SupportNewUIFragment", "Failed to load file")
                }
            } else {
                Timber.d("SupportNewUIFragment", "File does not exist")
                Utility.showSingleToast(
                    context,
                    getString(R.string.no_internet_connection_retry),
                    Toast.LENGTH_SHORT
                )
            }
        } catch (e: Exception) {
            Timber.d("SupportNewUIFragment", "Failed to load file")

            Utility.showSingleToast(
                context,
                getString(R.string.no_internet_connection_retry),
                Toast.LENGTH_SHORT
            )
        }
    }

    private fun setUpDefaults() {
        // ViewModelProvider(this) returns the same instance across configuration changes for this
        // fragment. Every later call in this method relies on it.
        viewModel = ViewModelProvider(this)[SupportViewModel::class.java]
        // List order is screen order: a header row, then its items, until the next header.
        supportItems = arrayListOf(
            SupportNewItems(getString(R.string.support_header_functions), Constants.SupportViewType.TYPE_SUPPORT_HEADER),
            SupportNewItems(getString(R.string.support_cases), Constants.SupportViewType.TYPE_SUPPORT_ITEM),
            SupportNewItems(getString(R.string.replace_envoy), Constants.SupportViewType.TYPE_SUPPORT_ITEM),
            SupportNewItems(
                getString(R.string.support_request_system_access),
                Constants.SupportViewType.TYPE_SUPPORT_ITEM
            )
        )
        // Both branches add the connect-to-Envoy row with no divider, since it closes the section.
        // Only the range-test row depends on shouldShowRangeTest.
        if (RangeTestUtils.shouldShowRangeTest(requireContext())) {
            supportItems.add(
                SupportNewItems(
                    getString(R.string.range_test),
                    Constants.SupportViewType.TYPE_SUPPORT_ITEM
                )
            )
            supportItems.add(
                SupportNewItems(
                    getString(R.string.connect_to_envoy),
                    Constants.SupportViewType.TYPE_SUPPORT_ITEM,
                    false
                )
            )
        } else {
            supportItems.add(
                SupportNewItems(
                    getString(R.string.connect_to_envoy),
                    Constants.SupportViewType.TYPE_SUPPORT_ITEM,
                    false
                )
            )
        }
        supportItems.add(
            SupportNewItems(
                getString(R.string.support_header_how_can_we_help),
                Constants.SupportViewType.TYPE_SUPPORT_HEADER
            )
        )
        supportItems.add(
            SupportNewItems(
                getString(R.string.support_FAQ),
                Constants.SupportViewType.TYPE_SUPPORT_ITEM
            )
        )

        // Each guide is checked once. The results decide which guide rows exist and which of them
        // draw a divider.
        val showCommissioningGuide =
            viewModel.shouldDisplayOnUi(SupportEnum.COMMISSIONING_GUIDE)
        val showBestPractice =
            viewModel.shouldDisplayOnUi(SupportEnum.BEST_PRACTICE)
        val showCtCommunicationGuide =
            viewModel.shouldDisplayOnUi(SupportEnum.CT_GUIDE)
        // The video library draws a divider only when at least one guide row follows it.
        supportItems.add(
            SupportNewItems(
                getString(R.string.support_video_library),
                Constants.SupportViewType.TYPE_SUPPORT_ITEM,
                showCommissioningGuide || showBestPractice || showCtCommunicationGuide
            )
        )

        // A guide row's divider depends on whether the next guide is shown. With all three shown,
        // the dividers are true, true, false. With only best practice shown, that row gets false.
        if (showCommissioningGuide) {
            // Each guide row carries a newly-added flag and its last-updated date as a subtitle,
            // both taken from the view model.
            supportItems.add(
                SupportNewItems(
                    getString(R.string.commissioning_guide),
                    Constants.SupportViewType.TYPE_SUPPORT_ITEM,
                    showBestPractice,
                    viewModel.isNewlyAdded(SupportEnum.COMMISSIONING_GUIDE),
                    viewModel.getLastUpdatedDate(SupportEnum.COMMISSIONING_GUIDE)
                )
            )
        }
        if (showBestPractice) {
            supportItems.add(
                SupportNewItems(
                    getString(R.string.best_practice),
                    Constants.SupportViewType.TYPE_SUPPORT_ITEM,
                    showCtCommunicationGuide,
                    viewModel.isNewlyAdded(SupportEnum.BEST_PRACTICE),
                    viewModel.getLastUpdatedDate(SupportEnum.BEST_PRACTICE)
                )
            )
        }

        if (showCtCommunicationGuide) {
            supportItems.add(
                SupportNewItems(
                    getString(R.string.ct_communication_guide),
                    Constants.SupportViewType.TYPE_SUPPORT_ITEM,
                    false,
                    viewModel.isNewlyAdded(SupportEnum.CT_GUIDE),
                    viewModel.getLastUpdatedDate(SupportEnum.CT_GUIDE)
                )
            )
        }

        // This third header starts the contact section. Its items keep the default divider except
        // the last.
        supportItems.add(
            SupportNewItems(
                getString(R.string.support_header_need_more_help),
                Constants.SupportViewType.TYPE_SUPPORT_HEADER
            )
        )
        supportItems.add(
            SupportNewItems(
                getString(R.string.support_dalvaza_community),
                Constants.SupportViewType.TYPE_SUPPORT_ITEM
            )
        )
        supportItems.add(
            SupportNewItems(
                getString(R.string.support_contact),
                Constants.SupportViewType.TYPE_SUPPORT_ITEM
            )
        )
        // The report-problem row is last on the screen, so it turns its divider off.
        supportItems.add(
            SupportNewItems(
                getString(R.string.support_report_problem),
                Constants.SupportViewType.TYPE_SUPPORT_ITEM,
                false
            )
        )
    }

    private fun setUpRecyclerView() {
        // Changes to the list contents do not resize the RecyclerView itself, so
        // setHasFixedSize(true) lets it skip relayout on adapter updates.
        binding.recylerviewSupport.layoutManager = LinearLayoutManager(context)
        binding.recylerviewSupport.setHasFixedSize(true)
        // The adapter receives supportItems and reports taps through listItemClicked, which
        // switches on the tapped item's title.
        binding.recylerviewSupport.adapter = SupportItemNewListAdapter(
            items = supportItems,
            clickListener = { item ->
                listItemClicked(item)
            }
        )
    }

    /**
     * Updates Action Bar
     */
    private fun updateNavigationBar() {
        // The title is set only while a context is present. Inside run, getString resolves on that
        // Context receiver.
        context?.run {
            binding.tvSupportTitle.text = getString(R.string.support)
        }
    }

    /**
     * One row of the list. type tells a header apart from an item. displayDivider defaults to
     * true. The newly-added flag and subTitle are set only for the guide rows.
     */
    data class SupportNewItems(
        val title: String,
        val type: Int,
        val displayDivider: Boolean = true,
        val isNewlyAdded: Boolean = false,
        val subTitle: String? = null
    )

    /**
     * Left empty because each network-dependent row checks connectivity itself when tapped.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }
}
