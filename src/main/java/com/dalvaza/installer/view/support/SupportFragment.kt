package com.dalvaza.installer.view.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentSupportBinding
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.support.RangeTestUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.cases.CaseFragment
import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyActivity
import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyFragment
import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementFragment
import com.dalvaza.installer.view.support.faq.FAQFragment
import com.dalvaza.installer.view.support.notice.NoticeFragment
import com.dalvaza.installer.view.support.rangetest.RangeTestInfoFragment
import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryFragment
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber

/**
 * Support fragment
 */
class SupportFragment: BaseFragment() {
    private lateinit var binding: FragmentSupportBinding
    private var supportItems: ArrayList<String>? = null
    private var isNoticesTapped: Boolean = false
    private lateinit var viewModel: SupportViewModel

    companion object {
        fun newInstance(): SupportFragment {
            return SupportFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("SupportFragment: Support screen loaded")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSupportBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // set initial count for the notification icon
        updateNoticeCount()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateNavigationBar()
        setUpDefaults()
        setUpRecyclerView()
        setUpUserActionListeners()
        // Runs only after setUpRecyclerView, because updateNoticeCount casts the adapter to
        // SupportItemsListAdapter; called before the adapter is set, that cast would throw. It
        // runs again in onResume, so the count is set twice on first display.
        updateNoticeCount()
        observeForRequestData()

    }

    /**
     * set up user actions listeners
     */
    private fun setUpUserActionListeners() {
        // refresh the notice count when returning from the notices screen
        parentFragmentManager.addOnBackStackChangedListener {
            // The listener fires on every back stack change in the parent manager, and the flag
            // limits the database read to changes that follow a tap on notices.
            if (isNoticesTapped) {
                isNoticesTapped = false
                updateNoticeCount()
            }
        }
    }

    /**
     * Set up navigation title
     */
    private fun updateNavigationBar() {
        binding.tbSupport.addHeaderTitles(getString(R.string.support))
    }

    /**
     * set up other default actions.
     */
    private fun setUpDefaults() {
        viewModel = ViewModelProvider(this).get(SupportViewModel::class.java)
        // Order of the entries is the display order. The Ensemble guide, direct connect and range
        // test rows appear only when their conditions hold, so row positions are not fixed and
        // clicks are matched by label text, not index.
        supportItems = ArrayList()
        supportItems!!.add(getString(R.string.notice))
        supportItems!!.add(getString(R.string.support_return_replace))
        supportItems!!.add(getString(R.string.support_cases))
        supportItems!!.add(getString(R.string.support_FAQ))
        supportItems!!.add(getString(R.string.support_video_library))

        val profile = Profile.createInstance(context)
        // A null profile hides the Ensemble commissioning guide row, the same as an unsupported
        // country.
        profile?.let {
            if (it.isEnsembleSupportedCountry(context)) {
                supportItems?.add(getString(R.string.ensemble_commissioning_guide))
            }
        }

        supportItems!!.add(getString(R.string.support_dalvaza_community))
        supportItems!!.add(getString(R.string.support_contact))
        supportItems!!.add(getString(R.string.support_report_problem))
        supportItems!!.add(getString(R.string.support_request_system_access))
        // A null preferences instance counts as disabled, because only an exact true enables the
        // row.
        val isDirectAPIConnectionFlagEnabled = DevPreferencesManager.getInstance(context)?.enableConnectToEnvoy == true
        if (isDirectAPIConnectionFlagEnabled) {
            supportItems!!.add(getString(R.string.directly_connect_to_envoy))
        }

        if (RangeTestUtils.shouldShowRangeTest(requireContext())) {
            supportItems!!.add(getString(R.string.range_test))
        }

        supportItems!!.add(getString(R.string.connect_to_envoy))
    }

    /**
     * setUpRecyclerView
     */
    private fun setUpRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context)
        binding.recylerviewSupport.layoutManager = linearLayoutManager
        binding.recylerviewSupport.setHasFixedSize(true)
        binding.recylerviewSupport.adapter =
            SupportItemsListAdapter(supportItems) { listItemClicked(it) }
    }

    /**
     * listItemClicked
     */
    private fun listItemClicked(selectedItem: String?) {
        // Items are matched by comparing against localized strings, so two entries with the same
        // text in a locale would always resolve to the first matching branch.
        if (selectedItem == getString(R.string.support_return_replace)) {
            (activity as? MainActivity)?.addFragment(
                EnvoyReplacementFragment.newInstance(),
                isAdd = true,
                addToBackStack = false,
                tab = MainActivity.Tab.SUPPORT
            )
            logEvent("ReturnAndReplacement_selected", Bundle())
        } else if (selectedItem == getString(R.string.support_cases)) {
            // Secondary accounts are blocked from cases with a dialog, and no navigation or
            // analytics event happens in that case.
            if (PreferencesManager.getInstance(context)?.isSecondaryAccountLoggedIn == true) {
                DialogUtils.showAccessDeniedDialog(context)
            } else {
                Timber.i("Support > Cases Option clicked")
                (activity as? MainActivity)?.addFragment(
                    CaseFragment.newInstance(),
                    isAdd = true,
                    addToBackStack = false,
                    tab = MainActivity.Tab.SUPPORT
                )
                logEvent("Support_Cases_selected", Bundle())
            }
        } else if (selectedItem == getString(R.string.support_report_problem)) {
            Timber.i("Report a problem from UI : started")
            context?.let {
                (activity as? MainActivity)?.addFragment(
                    ReportAProblemFragment.newInstance(),
                    isAdd = true,
                    addToBackStack = false,
                    tab = MainActivity.Tab.SUPPORT
                )
            }
            logEvent("Report_problem_selected", Bundle())
        } else if (selectedItem == getString(R.string.support_FAQ)) {
            context?.let {
                (activity as? MainActivity)?.addFragment(
                    FAQFragment.newInstance(),
                    isAdd = true,
                    addToBackStack = false,
                    tab = MainActivity.Tab.SUPPORT
                )
            }
        } else if (selectedItem == getString(R.string.support_dalvaza_community)) {
            // The offline check happens before the request, so no SSO link call is made without
            // network; the snackbar is shown only while the view exists.
            if (!NetworkUtility.isDeviceOnLine(context)) {
                Timber.i("get community link failed : no network")
                view?.let {
                    Snackbar.make(it, getString(R.string.network_unavailable), Snackbar.LENGTH_LONG)
                        .show()
                }
            } else {
                viewModel.getCommunitySSOLink()
            }
        } else if (selectedItem == getString(R.string.support_contact)) {
            context?.let {
                (activity as? MainActivity)?.addFragment(
                    ContactUsFragment.newInstance(),
                    isAdd = true,
                    addToBackStack = false,
                    tab = MainActivity.Tab.SUPPORT
                )
            }
        } else if (selectedItem == getString(R.string.directly_connect_to_envoy)) {
            context?.let {
                // Opens the direct connection screen only in AP mode; otherwise the user is told
                // to connect via AP mode first.
                if (EnvoyHelper.isConnectedViaAPMode(it)) {
                    activity?.startActivity(Intent(activity, ConnectToEnvoyActivity::class.java))
                } else {
                    showSelroBexDialog(getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_new))
                }
            }
        } else if (selectedItem == getString(R.string.support_video_library)) {
            context?.let {
                (activity as? MainActivity)?.addFragment(
                    VideoLibraryFragment.newInstance(),
                    isAdd = true,
                    addToBackStack = false,
                    tab = MainActivity.Tab.SUPPORT
                )
            }
        } else if (selectedItem == getString(R.string.range_test)) {
            navigateToRangeTest()
        } else if (selectedItem == getString(R.string.support_request_system_access)) {
            context?.let {
                (activity as? MainActivity)?.addFragment(
                    RequestSystemAccessFragment.newInstance(),
                    isAdd = true,
                    addToBackStack = false,
                    tab = MainActivity.Tab.SUPPORT
                )
            }
        } else if (selectedItem == getString(R.string.ensemble_commissioning_guide)) {
            // Throws ActivityNotFoundException if no app can handle a viewing intent for this
            // link.
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/sites/default/files/Ensemble-Commissioning-via-Installer-Toolkit.pdf"))
            startActivity(i)
        } else if (selectedItem == getString(R.string.connect_to_envoy)) {
            context?.let {
                (activity as? MainActivity)?.addFragment(
                    ConnectToEnvoyFragment.newInstance(),
                    isAdd = true,
                    addToBackStack = false,
                    tab = MainActivity.Tab.SUPPORT
                )
            }
        } else if (selectedItem == getString(R.string.notice)) {
            context?.let {
                (activity as? MainActivity)?.addFragment(
                    NoticeFragment.newInstance(),
                    isAdd = true,
                    addToBackStack = false,
                    tab = MainActivity.Tab.SUPPORT
                )
                // Set only when navigation is attempted with a context; the back stack listener
                // consumes this flag once, so the count is refreshed on the first back stack
                // change after leaving notices.
                isNoticesTapped = true
            }
        }
    }

    /**
     * Navigates to the required Range Test screens, based on the current context.
     */
    private fun navigateToRangeTest() {
        val prefs: PreferencesManager? = PreferencesManager.getInstance(context)
        // Only an explicit true skips the info screen; a missing preferences instance or a false
        // value shows it.
        if (prefs?.dontShowRangeTestInfoAgain == true) {
            // requireContext throws if the fragment is detached when this row is tapped.
            RangeTestUtils.transitionToProperScreen(activity, requireContext(), viewModel)
        } else {
            // if the value is not there, or it is false - redirect to the next screen
            (activity as? MainActivity)?.addFragment(
                RangeTestInfoFragment.newInstance(),
                isAdd = true,
                addToBackStack = false,
                tab = MainActivity.Tab.SUPPORT
            )
        }
    }

    /**
     * observes for getCommunitySSOLink() and opens the returned community link
     */
    private fun observeForRequestData() {
        // Observing with viewLifecycleOwner ties the subscription to the view, so a recreated view
        // does not stack observers. A retained non-null value is delivered again when a new view
        // observes, which would reopen the link.
        viewModel.communityLiveData.observe(viewLifecycleOwner) { communityResponse ->
            if (communityResponse != null) {
                // Parsing a null or malformed link still produces an intent, so the outcome
                // depends on what the server returned.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(communityResponse.communityLink)))
            }
        }
    }

    /**
     * onConnectivityChange
     * @param isConnected
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    /**
     * update the notice count
     */
    private fun updateNoticeCount() {
        // onResume and the back stack listener can fire while the fragment is detached, and
        // requireContext below would then throw, so this returns early without touching the count.
        if (context == null) {
            return
        }
        val dbHelper = DatabaseHelper.getInstance(requireContext())
        val noticesDao = dbHelper.noticeInfoDao()
        val unreadList = noticesDao?.getUnreadNotices()
        // A null result from the dao leaves the badge at its previous value; an empty list sets
        // the count to zero.
        if (unreadList != null) {
            // Unchecked cast: this throws if the adapter is unset or of another type, so this
            // method must not run before setUpRecyclerView has assigned the adapter.
            val list = binding.recylerviewSupport.adapter as SupportItemsListAdapter
            list.updateNoticesCount(requireContext(), unreadList.size)
        }
    }
}
