/*
 * Shows a menu screen in one of two modes chosen by a string argument: three account entries for
 * "USER_PROFILE", or four app information entries for any other value. onCreateView reads the mode
 * from the arguments. onViewCreated then sets the toolbar title, builds the list of labels and
 * binds it to a RecyclerView through SupportItemsListAdapter. A tap returns the label text, which
 * listItemClicked matches against the same string resources to open a web page, push
 * VersionHistoryFragment or open the store listing.
 */
package com.dalvaza.installer.view.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentUserProfileBinding
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.settings.versionhistory.VersionHistoryFragment
import com.dalvaza.installer.view.support.SupportItemsListAdapter

class UserProfileFragment : BaseFragment() {
    /**
     * Default mode, kept when the arguments carry no "type" string.
     */
    private var type = "USER_PROFILE"
    private lateinit var binding: FragmentUserProfileBinding
    private lateinit var userProfileItems: ArrayList<String>


    /**
     * The type is kept in the fragment arguments, so a fragment recreated by the system shows the
     * same type that was passed here.
     */
    companion object {
        fun newInstance(type: String): UserProfileFragment {
            val fragment = UserProfileFragment()
            fragment.arguments = Bundle().apply { putString("type", type) }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Uses the argument when present and otherwise keeps the current value, so
        // newInstance("APP_INFO") shows the four app information entries.
        type = arguments?.getString("type") ?: type
        binding = FragmentUserProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters here: setUpDefaults must run before setUpRecyclerView, because
     * userProfileItems is lateinit and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar()
        setUpDefaults()
        setUpRecyclerView()
    }

    /**
     *Creating a data set
     */
    private fun setUpDefaults() {
        // An exact string match, so any other value, including a misspelt one, falls through to
        // the app information list.
        if (type == "USER_PROFILE") {
            userProfileItems = arrayListOf(
                getString(R.string.my_profile),
                getString(R.string.my_preferences),
                getString(R.string.change_password),
            )
        } else {
            userProfileItems = arrayListOf(
                getString(R.string.version_history),
                getString(R.string.about_installer_toolkit),
                getString(R.string.privacy_policy),
                getString(R.string.rate_us_on_playstore)
            )
        }
    }

    /**
     *Setting up the recycler view and adapter
     */
    private fun setUpRecyclerView() {
        // The adapter gets the label list and a callback that sends each tapped label to
        // listItemClicked.
        binding.recylerviewSupport.layoutManager = LinearLayoutManager(context)
        binding.recylerviewSupport.setHasFixedSize(true)
        binding.recylerviewSupport.adapter =
            SupportItemsListAdapter(userProfileItems) { selectedItem: String? ->
                listItemClicked(selectedItem)
            }
        (binding.recylerviewSupport.adapter as SupportItemsListAdapter).notifyDataSetChanged()
    }

    /**Listen for different click event of the list item
     * @param selectedItem Item selected by the user
     */
    private fun listItemClicked(selectedItem: String?) {
        // Rows are matched by their displayed text, so every label must differ from the others; if
        // two resources resolved to the same text, only the first matching branch would run.
        if (selectedItem == getString(R.string.my_profile)) {
            addWebViewFragment("manager/account/account-details?platform=itk&page=profile")
        } else if (selectedItem == getString(R.string.my_preferences)) {
            addWebViewFragment("manager/account/preferences?platform=itk")
        } else if (selectedItem == getString(R.string.change_password)) {
            addWebViewFragment("manager/account/account-details?platform=itk&page=change-password")
        } else if (selectedItem == getString(R.string.version_history)) {
            // Connectivity is checked before the screen is pushed; when offline, a toast is shown
            // and no navigation happens.
            if (NetworkUtility.isDeviceOnLine(context)) {
                (activity as? MainActivity)?.addFragment(
                    VersionHistoryFragment.newInstance(),
                    isAdd = true,
                    addToBackStack = true,
                    tab = MainActivity.Tab.MENU
                )
            } else Utility.showToast(
                context,
                getString(R.string.there_was_a_connection_error_check_that_you_have_network_connectivity)
            )
        } else if (selectedItem == getString(R.string.about_installer_toolkit)) {
            // Both web pages take their URL from the environment returned by
            // Utility.getEnvironment, not from fixed strings.
            Utility.loadUrl(
                activity,
                getString(R.string.about_installer_toolkit),
                Utility.getEnvironment(context).aboutToolkit,
            )
        } else if (selectedItem == getString(R.string.privacy_policy)) {
            Utility.loadUrl(
                activity,
                getString(R.string.privacy_policy),
                Utility.getEnvironment(context).privacyUrl,
            )
        } else if (selectedItem == getString(R.string.rate_us_on_playstore)) {
            if (NetworkUtility.isDeviceOnLine(context)) {
                // If the fragment has no context, packageName is null and the tap does nothing.
                context?.packageName?.let {
                    Utility.openAppInPlayStore(
                        context,
                        it
                    )
                }
            } else {
                Utility.showToast(context, getString(R.string.no_internet))
            }
        }
    }

    /**
     *Creating and updating the navigation bar
     */
    private fun updateNavigationBar() {
        // The toolbar is looked up in the fragment's own view; if it is not found, the title and
        // back button are not set.
        val toolbar = view?.findViewById<EnToolbar>(R.id.tbUserProfile)
        toolbar?.let {
            it.addHeaderTitles(if (type == "USER_PROFILE") toolbar.context.getString(R.string.user_profile) else toolbar.context.getString(
                R.string.app_information
            ))
            it.setNavigationVisibility(View.VISIBLE)
            it.setNavigationOnClickListener {
                // The back arrow uses the activity's normal back handling, which pops this
                // fragment when it was added to the back stack.
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Connectivity changes are ignored here; the menu checks the network only when an entry is
     * tapped.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }
}
