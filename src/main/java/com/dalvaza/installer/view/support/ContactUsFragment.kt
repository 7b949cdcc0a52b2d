/*
 * Builds the support contact screen and wires its contact options. onViewCreated reads the stored
 * profile once and fills the name, email, country and region fields. It uses the company country
 * to decide whether the chat row is shown, and it fills in the support phone number. The tap
 * handlers then use that state: chat opens a Salesforce chat session with the saved name, email
 * and region; write-to-us pushes the email form; the phone row opens the dialer with the displayed
 * number; and the other-options and community rows open web pages. The community page is reached
 * in two steps: the view model is asked for a link, and communityLiveData delivers it back to the
 * browser.
 */
package com.dalvaza.installer.view.support

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.support.SFDCUtil
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.google.android.material.snackbar.Snackbar
import com.salesforce.android.chat.ui.ChatUI
import timber.log.Timber

class ContactUsFragment : BaseFragment() {
    private lateinit var viewModel: SupportViewModel
    /**
     * Filled from the profile in onViewCreated and read later by showChatUI; they stay empty when
     * no profile loads.
     */
    private var firstName: String = ""
    private var lastName: String = ""
    private var email: String = ""
    private var country: String? = ""
    /**
     * Set only to "APAC" or "NA", and only when the chat row is made visible; otherwise it stays
     * empty.
     */
    private var region: String = ""

    companion object {
        fun newInstance(): ContactUsFragment {
            return ContactUsFragment()
        }
    }

    /**
     * Shared by the fixed other-options link and the community link that arrives through the view
     * model.
     */
    private fun loadUrlInBrowser(url: String) {
        startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
    }

    /**
     * Config is built from the current field values, so chat reflects what onViewCreated loaded.
     * With no context there is no config and the tap does nothing. The session starts
     * asynchronously once the client is created, and any exception thrown while configuring is
     * only logged.
     */
    private fun showChatUI() {
        val config = context?.let { SFDCUtil.initializeSFDCChat(it, firstName, lastName, email, region) }
        try {
            if (config != null) {
                ChatUI.configure(config).createClient(context).onResult { _, chatUIClient ->
                    chatUIClient.startChatSession(activity)
                }
            }
        }catch (exc: Exception){
            Timber.i("Exception " +exc.message)
        }
    }

    /**
     * Uses requireView, so it can only run once the view exists, as it does from onViewCreated.
     */
    private fun updateNavigationBar() {
        val toolbar = requireView().findViewById<EnToolbar>(R.id.tbContactUs)
        toolbar.addHeaderTitles(toolbar.context.getString(R.string.support_contact))
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_support_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateNavigationBar()

        // Scoped to this fragment, so the same view model and its live data survive configuration
        // changes.
        viewModel = ViewModelProvider(this).get(SupportViewModel::class.java)

        // Any exception while reading the profile is logged. The listeners below are still
        // attached, but the phone text and the chat hint text are then left unset.
        try {
            context?.let {
                val profile = Profile.createInstance(it)
                profile?.let { profile ->
                    firstName = profile.userDetails.firstName.orEmpty()
                    lastName = profile.userDetails.lastName.orEmpty()
                    email = profile.userDetails.email.orEmpty()
                    country = profile.companyDetails?.country
                    val apacCountryCode = this.resources.getStringArray(R.array.apac_countries_code)
                    val naCountryCode = this.resources.getStringArray(R.array.north_america_countries_code)
                    val layoutChatWithUs = requireView().findViewById<LinearLayout>(R.id.layoutChatWithUs)
                    // Chat is offered only to APAC and North American companies
                    layoutChatWithUs.visibility = country?.let {
                        // Arrays are checked in order, so a code listed in both is tagged APAC. A
                        // null country falls through the elvis to GONE, and region stays empty.
                        when {
                            apacCountryCode.contains(it) -> {
                                region = "APAC"
                                View.VISIBLE
                            }
                            naCountryCode.contains(it) -> {
                                region = "NA"
                                View.VISIBLE
                            }
                            else -> View.GONE
                        }
                    } ?: View.GONE
                    // The hint depends only on an exact "US" match, separately from the chat row's
                    // visibility.
                    requireView().findViewById<View>(R.id.chatHint).visibility = if (country == "US") View.VISIBLE else View.GONE
                    val supportContactDetails = profile.supportContactDetails
                    var supportDays = ""
                    val days = supportContactDetails.days
                    // An empty days list makes this index throw, which jumps straight to the catch
                    // and skips everything after it in the try.
                    val startDay = days[0].startDay
                    val endDay = days[0].endDay
                    if(startDay != null && endDay != null){
                        // Each substring needs at least three characters; for example "Monday"
                        // becomes "Mon".
                        supportDays = "${startDay.substring(0, 3)} - ${endDay.substring(0, 3)} "
                    }
                    var supportTime = ""
                    var supportTimeZone = ""
                    val times = supportContactDetails.times
                    val startTime = times[0].startTime
                    val endTime = times[0].endTime
                    if(startTime != null && endTime != null){
                        val timeZone = supportContactDetails.timeZone
                        if(timeZone != null){
                            supportTimeZone = timeZone
                            supportTime += "$startTime - $endTime "
                        }
                    }
                    // Joins ISD code and number with a space, e.g. isdCode "91" and phone "123"
                    // give "91 123". The dial handler later reads this exact text back.
                    requireView().findViewById<AppCompatTextView>(R.id.textViewSupportPhone).text = ("${supportContactDetails.isdCode} ${supportContactDetails.phone}")
                    requireView().findViewById<AppCompatTextView>(R.id.textViewSupportPhone).visibility = View.VISIBLE
                    var chatDays = ""
                    if(supportContactDetails.chatDays!= null && supportContactDetails.chatDays.isNotEmpty() ){
                        if(supportContactDetails.chatTimes != null && supportContactDetails.chatTimes.isNotEmpty()){
                            val start = supportContactDetails.chatDays[0].startDay
                            val end = supportContactDetails.chatDays[0].endDay
                            if(start != null && end != null){
                                chatDays = "${start.substring(0, 3)} - ${end.substring(0, 3)}"
                                val chatStartTime = supportContactDetails.chatTimes[0].startTime
                                val chatEndTime = supportContactDetails.chatTimes[0].endTime
                                val timeZone = supportContactDetails.timeZone
                                val chatTime = "$chatStartTime - $chatEndTime $timeZone"
                            }
                        }
                    }
                }
            }
            // Runs even with no profile, but it is skipped when an earlier line in the try threw.
            requireView().findViewById<View>(R.id.chatHint)
                    .findViewById<TextView>(R.id.tvChatHint).text = Utility.getHtmlSpan(getString(R.string.contact_us_chat_hint))
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)

        }
        requireView().findViewById<LinearLayout>(R.id.layoutWriteToUs)
                .setOnClickListener {
                    // If the host activity is not MainActivity, the tap does nothing.
                    val mainActivity = activity as? MainActivity
                    mainActivity?.addFragment(EmailUsFragment.newInstance(), true, true, MainActivity.Tab.SUPPORT)
                }

        requireView().findViewById<LinearLayout>(R.id.layoutChatWithUs)
                .setOnClickListener {
                    showChatUI()
                }

        requireView().findViewById<AppCompatTextView>(R.id.textViewOtherOptions)
                .setOnClickListener {
                    // Offline, no browser is launched; a snackbar is shown on this fragment's root
                    // view instead.
                    if (NetworkUtility.isDeviceOnLine(context)) {
                        loadUrlInBrowser(getString(R.string.link_for_support_visit_other_options))
                    } else Timber.i("view other options failed : no network").also {
                        Snackbar.make(view, getString(R.string.network_unavailable), Snackbar.LENGTH_LONG).show()
                    }
                }

        requireView().findViewById<AppCompatTextView>(R.id.textViewCommunity)
                .setOnClickListener {
                    if (NetworkUtility.isDeviceOnLine(context)) {
                        // No result is returned here; the link comes back through
                        // communityLiveData, observed below.
                        viewModel.getCommunitySSOLink()
                    } else Timber.i("get community link failed : no network").also {
                        Snackbar.make(view, getString(R.string.network_unavailable), Snackbar.LENGTH_LONG).show()
                    }
                }

        requireView().findViewById<AppCompatTextView>(R.id.textViewSupportPhone)
                .setOnClickListener {
                    // The URI is built from whatever the phone text view shows. ACTION_DIAL only
                    // prefills the dialer, so no call is placed.
                    val call: Uri = Uri.parse("tel:" + requireView()
                        .findViewById<AppCompatTextView>(R.id.textViewSupportPhone).text)
                    val surf = Intent(Intent.ACTION_DIAL, call)
                    try {
                        startActivity(surf)
                    } catch (exc: ActivityNotFoundException) {
                        Timber.e(exc,"Exception while launching supported app")
                    }
                }

        // Tied to the view lifecycle, so the observer is removed when the view is destroyed; a
        // null response is ignored.
        viewModel.communityLiveData.observe(viewLifecycleOwner) { communityResponse ->
            if(communityResponse != null) loadUrlInBrowser(communityResponse.communityLink)
        }
    }

    /**
     * This screen does not react to connectivity changes.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }
}
