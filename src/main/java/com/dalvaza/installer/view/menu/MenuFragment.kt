package com.dalvaza.installer.view.menu

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.CommunityResponse
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.URLUtil
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.feedback.FeedbackFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.settings.SettingsFragment
import com.dalvaza.installer.view.support.SupportNewUIFragment
import com.dalvaza.installer.view.support.SupportViewModel
import kotlinx.coroutines.launch
import menu.MenuClickListener
import menu.MenuLayoutClickListener
import menu.MenuWebViewClickListener
import menu.WebViewObserver
import timber.log.Timber

/**
 * The MENU tab: account header, user profile, settings, help (support, training, resources),
 * feedback, legal and logout. Screens it opens are pushed onto the MENU tab.
 */
class MenuFragment : BaseFragment() {

    private lateinit var supportViewModel: SupportViewModel

    companion object {
        fun newInstance(): MenuFragment = MenuFragment()

        private fun addToMenuTab(fragment: MenuFragment, screen: Fragment) {
            (fragment.activity as? MainActivity)?.addFragment(screen, true, true, MainActivity.Tab.MENU)
        }

        @JvmStatic
        fun onHeaderLayoutClick(header: RelativeLayout, fragment: MenuFragment, view: View?) {
            addToMenuTab(fragment, UserProfileFragment.newInstance("USER_PROFILE"))
        }

        @JvmStatic
        fun onUserProfileClick(fragment: MenuFragment, view: View?) {
            addToMenuTab(fragment, UserProfileFragment.newInstance("USER_PROFILE"))
        }

        @JvmStatic
        fun onSettingsClick(fragment: MenuFragment, view: View?) {
            addToMenuTab(fragment, SettingsFragment.newInstance())
        }

        /** Shows or hides the help rows (support, training, resources). */
        @JvmStatic
        fun onHelpClick(fragment: MenuFragment, view: View?) {
            fragment.view?.findViewById<LinearLayout>(R.id.layoutMenuHelpItems)?.let {
                it.isVisible = !it.isVisible
            }
        }

        @JvmStatic
        fun onFeedbackClick(fragment: MenuFragment, view: View?) {
            addToMenuTab(fragment, FeedbackFragment())
        }

        @JvmStatic
        fun onLegalClick(fragment: MenuFragment, view: View?) {
            addToMenuTab(fragment, UserProfileFragment.newInstance("APP_INFORMATION"))
        }

        @JvmStatic
        fun onLogoutClick(fragment: MenuFragment, view: View?) {
            val bundle = Bundle()
            bundle.putString("userId", PreferencesManager.getInstance(fragment.context)?.userId)
            fragment.lifecycleScope.launch {
                val isPendingSynchronization = Utility.checkPendingSynchronization(fragment.context)
                DialogUtils.displayConfirmation(
                    fragment.activity,
                    fragment.getString(
                        if (isPendingSynchronization) R.string.sync_pending_logout else R.string.are_you_sure_want_to_logout
                    ),
                    { _, _ -> Utility.logoutUser(fragment.activity, bundle) },
                    { _, _ -> AnalyticsUtil.getInstance().logEvent(fragment.context, "logout_cancelled", null) })
            }
        }

        /** Support opens the community through its single sign-on link, fetched while online. */
        @JvmStatic
        fun onSupportLayoutClick(layout: LinearLayout, fragment: MenuFragment, view: View?) {
            if (NetworkUtility.isDeviceOnLine(fragment.context)) {
                fragment.supportViewModel.getCommunitySSOLink()
            } else {
                Utility.showToast(fragment.context, fragment.getString(R.string.no_internet))
            }
        }

        @JvmStatic
        fun onTrainingLayoutClick(layout: LinearLayout, fragment: MenuFragment, view: View?) {
            onLinkClick(fragment, URLUtil.getHelpUrl(), view)
        }

        @JvmStatic
        fun onResourcesLayoutClick(layout: LinearLayout, fragment: MenuFragment, view: View?) {
            addToMenuTab(fragment, SupportNewUIFragment.newInstance())
        }

        @JvmStatic
        fun onLinkClick(fragment: MenuFragment, url: String, view: View?) {
            try {
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (activityNotFound: Exception) {
                Timber.e("No supported app found ${activityNotFound.message}")
            }
        }

        @JvmStatic
        fun onCommunityResponse(fragment: MenuFragment, response: CommunityResponse?) {
            response?.communityLink?.let { onLinkClick(fragment, it, null) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        supportViewModel = ViewModelProvider(this)[SupportViewModel::class.java]
        supportViewModel.communityLiveData.observe(viewLifecycleOwner, WebViewObserver(this, 3))

        val header = view.findViewById<RelativeLayout>(R.id.layoutMenuHeader)
        header.setOnClickListener(MenuWebViewClickListener(header, this, 0))
        view.findViewById<View>(R.id.tvMenuUserProfile).setOnClickListener(MenuClickListener(this, 0))
        view.findViewById<View>(R.id.tvMenuSettings).setOnClickListener(MenuClickListener(this, 1))
        view.findViewById<View>(R.id.tvMenuHelp).setOnClickListener(MenuClickListener(this, 2))
        view.findViewById<View>(R.id.tvMenuFeedback).setOnClickListener(MenuClickListener(this, 3))
        view.findViewById<View>(R.id.tvMenuLegal).setOnClickListener(MenuClickListener(this, 4))
        view.findViewById<View>(R.id.tvMenuLogout).setOnClickListener(MenuClickListener(this, 5))
        val support = view.findViewById<LinearLayout>(R.id.layoutMenuSupport)
        support.setOnClickListener(MenuLayoutClickListener(support, this, 0))
        val training = view.findViewById<LinearLayout>(R.id.layoutMenuTraining)
        training.setOnClickListener(MenuLayoutClickListener(training, this, 1))
        val resources = view.findViewById<LinearLayout>(R.id.layoutMenuResources)
        resources.setOnClickListener(MenuLayoutClickListener(resources, this, 2))

        view.findViewById<TextView>(R.id.tvMenuUserName).text =
            Profile.createInstance(requireContext())?.userDetails?.name ?: getString(R.string.unknown)
    }

    /** Used by MainActivity.showSettings to open settings from outside the tab. */
    fun performClickOnSettings() {
        view?.findViewById<View>(R.id.tvMenuSettings)?.performClick()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }
}
