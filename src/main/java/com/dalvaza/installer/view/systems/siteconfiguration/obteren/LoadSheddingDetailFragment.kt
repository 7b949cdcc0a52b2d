/*
 * Shows one dry contact's load-shedding settings and lets the user edit or disable it. newInstance
 * must supply configData and system before the view exists. onViewCreated fills the toolbar and
 * labels from configData, creates the view model and seeds its repo with the system and its
 * envoys. onActivityCreated then observes connection, update and loading state. Disabling swaps
 * the contact for a "none" placeholder. The change is sent straight to the Envoy when the phone is
 * connected to it, and otherwise as a whole list keyed by system id.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren


import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.ObteRenType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.getDryContacts
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.envoy.EnvoyBaseFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.home.MainActivity.Tab
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

import java.util.Locale
import timber.log.Timber

/**
 * Holds no saved state of its own, so every label comes from the two fields that newInstance
 * assigns directly.
 */
class LoadSheddingDetailFragment : EnvoyBaseFragment() {

    /**
     * Every read below is null-safe, so a missing system only skips the repo seeding, the refresh
     * on visibility and the list updates.
     */
    var system: EnSystem? = null
    /**
     * Source of every label and of the contact name that the disable flow matches against the
     * system's list.
     */
    var configData: ObteRenConfigData? = null
    /**
     * Stays null until onViewCreated, so onConnectivityChange and setUserVisibleHint calls that
     * arrive earlier do nothing.
     */
    var obteRenViewModel: ObteRenViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_load_shedding_detail, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With a name of "nc1" the title is the dry-contact label plus " NC1". A null configData
        // or name puts the literal text "null" in that place.
        val title = "${getString(R.string.dry_contact)} ${configData?.name?.uppercase()}"
        val toolbar = requireView().findViewById<EnToolbar>(R.id.tbDetails)
        if (null != toolbar) {
            toolbar.addHeaderTitles(title, null)
            toolbar.setNavigationIcon(R.drawable.ic_back)
            toolbar.setNavigationOnClickListener {
                activity?.onBackPressed()
            }

            // The toolbar's spare text view becomes an EDIT action, which opens the configuration
            // fragment for this same contact and system with true as its third argument.
            toolbar.findViewById<TextView>(R.id.tvOne).visibility = View.VISIBLE
            toolbar.findViewById<TextView>(R.id.tvOne).text =
                getString(R.string.edit).uppercase(Locale.getDefault())
            toolbar.findViewById<TextView>(R.id.tvOne).setOnClickListener {
                val mainActivity = activity as? MainActivity?
                if (mainActivity != null) {
                    mainActivity.addFragment(
                        ObteRenSheddingConfigurationFragment.newInstance(
                            configData,
                            system,
                            true
                        ), true,
                        true
                    )
                }
            }
        }

        // Init View Model
        obteRenViewModel = ViewModelProvider(this).get(ObteRenViewModel::class.java)
        // Writing to the repo's LiveData with value must happen on the main thread, which holds
        // here because this is a lifecycle callback.
        if (system != null && null != obteRenViewModel) {
            obteRenViewModel!!.obteRenRepo.systemData.value = system!!
        }

        //set envoys to VM
        val envoys = system?.envoys
        if (envoys != null) {
            val obteRenRepo = obteRenViewModel?.obteRenRepo
            if (obteRenRepo != null) {
                obteRenRepo.envoys.value = envoys
            }
        }
        // Pull-to-refresh and onConnectivityChange both lead to the same fetchEnvoyData call.
        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).refreshListener = object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() { obteRenViewModel?.fetchEnvoyData() }
        }

        val tvSheddingType = requireView().findViewById<AppCompatTextView>(R.id.tvSheddingType)
        if (tvSheddingType != null) {
            tvSheddingType.setText(
                SheddingType.getHeading(
                    requireActivity(),
                    configData?.sheddingType?.text
                )
            )
        }

        val tvContractor = requireView().findViewById<AppCompatTextView>(R.id.tvContractor)
        if (tvContractor != null) {
            tvContractor.text =
                "${getString(R.string.dry_contact)}: ".plus(configData?.contactor)
        }

        // The value is used only in the battery-mode sentence below. When configData or its socLow
        // is null it reads as "30%".
        val socLow: Int = configData?.socLow ?: 30

        val tvOperationMode = requireView().findViewById<AppCompatTextView>(R.id.tvOperationMode)
        tvOperationMode?.visibility = View.VISIBLE

        // A null mode or any mode not listed keeps the layout's own text, but the view has already
        // been made visible.
        when (configData?.operationMode) {
            ObteRenOperationMode.FORCE_ON -> {
                tvOperationMode?.text =
                    getString(R.string.load_control_smart_control).plus(" ")
                        .plus(getString(R.string.`is`)).plus(" ")
                        .plus(getString(R.string.disabled).lowercase(Locale.getDefault()))
            }
            ObteRenOperationMode.BASIC_MODE -> {
                tvOperationMode?.text =
                    getString(R.string.load_control_basic_mode).plus(" ")
                        .plus(getString(R.string.`is`)).plus(" ")
                        .plus(getString(R.string.enabled).lowercase(Locale.getDefault()))
            }
            ObteRenOperationMode.GENERATOR -> {
                tvOperationMode?.text =
                    getString(R.string.load_control_generator_mode).plus(" ")
                        .plus(getString(R.string.`is`)).plus(" ")
                        .plus(getString(R.string.enabled).lowercase(Locale.getDefault()))
            }
            // The string resource is formatted with the load name and a percent value before it is
            // parsed as HTML. A socLow of 45 shows as "45%".
            ObteRenOperationMode.BATTERY -> {
                tvOperationMode?.text =
                    HtmlCompat.fromHtml(
                        getString(
                            R.string.load_control_battery_mode_greater_orange,
                            configData?.loadName,
                            "$socLow%"
                        ),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
            }
            else -> {

            }
        }

        val name = configData?.loadName
        // A name of only spaces is not empty here, so the view is shown with the trimmed, blank
        // text.
        if (name == null || name == "") {
            requireView().findViewById<AppCompatTextView>(R.id.tvLoadName).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvLoadName).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvLoadName).text = name.trim()
        }
        // The view appears only for an explicit true. Both null and false hide it.
        val homeStatus = configData?.homeOwnerStatus
        requireView().findViewById<AppCompatTextView>(R.id.tvHomeOwner).visibility =
            if (homeStatus == true) View.VISIBLE else View.GONE

        // This header upper-cases with Locale.ROOT, while the toolbar title uses the default
        // locale, so the two can differ under locales such as Turkish.
        requireView().findViewById<AppCompatTextView>(R.id.tvObteRenStatusHeader).text =
            "${getString(R.string.dry_contact)} ${configData?.name?.uppercase(Locale.ROOT)} "
                .plus(getString(R.string.status))

        // The status is lower-cased so that it can be compared with the localized "open" and
        // "closed" strings, which are lower-cased the same way.
        val staus = configData?.status?.lowercase(Locale.getDefault())
        // A status matching the closed string shows "closed". Any other non-null value, even an
        // unknown one, shows "open". Only null passes on to the name-based default below.
        val status = when {
            staus == null -> null
            staus == requireContext().getString(R.string.open).lowercase(Locale.getDefault()) -> requireContext().getString(
                R.string.open
            )
            else -> when (staus) {
                requireContext().getString(R.string.closed).lowercase(Locale.getDefault()) -> requireContext().getString(
                    R.string.closed
                )
                else -> requireContext().getString(
                    R.string.open
                )
            }

        }
        // When the status is null, the default depends on the contact type: NO1 and NO2 read as
        // open, NC1 and NC2 as closed. If the name is also null, the text is set to null.
        requireView().findViewById<AppCompatTextView>(R.id.tvObteRenStatus).text =
            status ?: configData?.name?.let { obteRenName ->
                when (ObteRenType.fromValue(obteRenName)) {
                    ObteRenType.NO1, ObteRenType.NO2 -> getString(R.string.open)
                    ObteRenType.NC1, ObteRenType.NC2 -> getString(R.string.closed)
                }
            }
        // The button does nothing until the user confirms the dialog. Cancel only dismisses it.
        requireView().findViewById<Button>(R.id.btDisableLoad)?.setOnClickListener {
            Utility.displayConfirmation(requireActivity(),
                message = getString(R.string.please_make_sure_you_use_the_load_branch_circuit),
                positiveListener = { dialog, which ->
                    dialog.dismiss()
                    val isConnectedToEnvoy =
                        obteRenViewModel?.isPhoneEnvoyConnected?.value ?: false
                    if (isConnectedToEnvoy) {
                        // The placeholder keeps only the contact name and "none" in the same slot
                        // that addEmptyObteRen fills, so both branches mark a disabled contact the
                        // same way.
                        val removeNC1 = ObteRenConfigDataResponse.ObteRenConfigDataResponseItem(
                            null, configData?.name, null, null, null, null,
                            null, null, null, "none", null, null, null, null
                        )
                        // Copies the system's contact list in its existing order, swapping only
                        // the entry whose obteRen equals configData.name for the placeholder.
                        // If the name matches nothing, the list goes out unchanged apart from
                        // being a new copy.
                        val updatedObteRenConfigs =
                            ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>().apply {
                                system?.obteRen?.forEach() {
                                    if (it.obteRen == configData?.name) {
                                        add(removeNC1)
                                    } else {
                                        add(it)
                                    }
                                }
                            }
                        // The system and SiteDataManager take the new list before the send, so the
                        // local copy changes whether or not the Envoy call succeeds.
                        system?.obteRen = updatedObteRenConfigs

                        SiteDataManager.getInstance().obteRen = updatedObteRenConfigs
                        val act = requireActivity()
                        // The callback hides the progress dialog first. Success and failure then
                        // both refresh the main screen and pop a back-stack entry, and failure
                        // also shows a toast.
                        obteRenViewModel?.sendObteRenConfigToEnvoy(
                            act,
                            removeNC1,
                            CallCompleteListener { status, obj ->
                                Utility.hideProgressDialog()
                                if (status) {
                                    (activity as? MainActivity)?.refreshObteRenScreen()
                                    // The back stack popped belongs to the HOME tab fragment's
                                    // child manager, not to this fragment's own manager.
                                    Tab.HOME.fragment.childFragmentManager.popBackStackImmediate()
                                } else {
                                    Utility.toast(
                                        act,
                                        act.getString(R.string.there_was_an_error_while_sending_dry_contact_to_envoy)
                                    )
                                    (activity as? MainActivity)?.refreshObteRenScreen()
                                    Tab.HOME.fragment.childFragmentManager.popBackStackImmediate()
                                }
                                // This runs after either outcome and saves the new list locally
                                // under the system id. A null systemId becomes the string "null"
                                // through toString.
                                obteRenViewModel?.createOrUpdateObteRenLocally(
                                    act,
                                    ObteRenConfigDataResponse(
                                        system?.systemId.toString(), false, true, false, updatedObteRenConfigs
                                    ), false
                                )
                            })
                    } else {
                        // Without a phone-to-Envoy connection, the list built by getDryContacts is
                        // sent through sendObteRenConfigData using the system id. If the name
                        // or the system's contact list is null, this stays empty and all four
                        // placeholders are added below.
                        var updatedObteRenConfigs =
                            ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>()

                        val obteRenName = configData?.name
                        if (obteRenName != null && system?.obteRen != null) {
                            // getDryContacts builds the list from the contact name and the
                            // system's current list. Its result replaces the empty list.
                            updatedObteRenConfigs = getDryContacts(obteRenName, system?.obteRen!!)
                        }
                        // Each flag records whether the list already has an entry for that contact
                        // type, comparing the lower-cased name with the type's text.
                        var NC1Availability = false
                        var NC2Availability = false
                        var NO1Availability = false
                        var NO2Availability = false
                        updatedObteRenConfigs.forEach { ft ->
                            if (ft.obteRen?.lowercase(Locale.ROOT) == ObteRenType.NC1.text) {
                                NC1Availability = true
                            }
                            if (ft.obteRen?.lowercase(Locale.ROOT) == ObteRenType.NC2.text) {
                                NC2Availability = true
                            }
                            if (ft.obteRen?.lowercase(Locale.ROOT) == ObteRenType.NO1.text) {
                                NO1Availability = true
                            }
                            if (ft.obteRen?.lowercase(Locale.ROOT) == ObteRenType.NO2.text) {
                                NO2Availability = true
                            }
                        }
                        // Each missing type gets a "none" placeholder, appended in the order NC1,
                        // NC2, NO1, NO2. For example, a list holding only nc1 gains nc2, no1 and
                        // no2 entries at its end.
                        if (!NC1Availability) {
                            addEmptyObteRen(updatedObteRenConfigs, ObteRenType.NC1.text)
                        }
                        if (!NC2Availability) {
                            addEmptyObteRen(updatedObteRenConfigs, ObteRenType.NC2.text)
                        }

                        if (!NO1Availability) {
                            addEmptyObteRen(updatedObteRenConfigs, ObteRenType.NO1.text)
                        }
                        if (!NO2Availability) {
                            addEmptyObteRen(updatedObteRenConfigs, ObteRenType.NO2.text)
                        }
                        // Unlike the connected branch, this one leaves SiteDataManager alone. The
                        // deviceUpdated observer writes to it when data comes back.
                        system?.obteRen = updatedObteRenConfigs
                        obteRenViewModel?.sendObteRenConfigData(
                            system?.systemId,
                            updatedObteRenConfigs
                        )
                    }
                },
                negativeListener = { dialog, which -> dialog.dismiss() },
                positiveText = getString(R.string.disable),
                negativeText = getString(R.string.cancel)
            )
        }
    }

    /**
     * Appends to the caller's list in place. It does not check whether an entry with the same name
     * already exists.
     */
    fun addEmptyObteRen(
        dryContacts: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>,
        name: String?
    ) {
        dryContacts.add(
            ObteRenConfigDataResponse.ObteRenConfigDataResponseItem(
                null, name, null, null, null, null,
                null, null, null, "none", null, null, null, null
            )
        )
    }

    /**
     * Any change in connectivity, gained or lost, triggers a new Envoy fetch through the view
     * model.
     */
    override fun onConnectivityChange(isConnected: Boolean) {
        obteRenViewModel?.fetchEnvoyData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        obteRenViewModel?.let { obteRenVM ->
            with(obteRenVM) {

                // Observers are attached here and not in onViewCreated, so they depend on
                // obteRenViewModel already having been created there.
                this.isPhoneEnvoyConnected.observe(viewLifecycleOwner, {
                    Timber.i("phone to envoy connection %s", it.toString())
                    Utility.hideProgressDialog()

                    // The ribbon is shown only when the system has at least one envoy. It is
                    // updated while its visibility is being chosen.
                    requireView().findViewById<TextView>(R.id.tvSelroBex).visibility =
                        if (system?.envoys?.size ?: 0 > 0) {
                            updateEnvoyStatusRibbon(requireView().findViewById<TextView>(R.id.tvSelroBex),
                                    it == true
                                )
                            View.VISIBLE
                        } else {
                            View.GONE
                        }

                    // The ribbon gets updated a second time with the raw connection value, whether
                    // or not it was hidden just above.
                    updateEnvoyStatusRibbon(requireView().findViewById<TextView>(R.id.tvSelroBex),
                            it
                        )
                    updatePullToRefresh(requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh))
                    // The load-status block is shown only while the phone is connected to the
                    // Envoy.
                    requireView().findViewById<ConstraintLayout>(R.id.clStatusLoad).visibility =
                        if (it) View.VISIBLE else View.GONE

                })

                // New contact data goes to SiteDataManager first. The system reads the list back
                // from there, the system is pushed into the repo, the main screen is refreshed and
                // the HOME tab's child back stack is popped.
                this.deviceUpdated.observe(viewLifecycleOwner, { data ->
                    Utility.hideProgressDialog()
                    data?.let {
                        if (data != null) {
                            SiteDataManager.getInstance().obteRen = data
                            system?.obteRen = SiteDataManager.getInstance().obteRen
                            system?.let {
                                obteRenViewModel?.obteRenRepo?.systemData?.value = it
                            }
                            (activity as? MainActivity?)?.refreshObteRenScreen()
                            Tab.HOME.fragment.childFragmentManager.popBackStackImmediate()
                        }
                    }
                })

                // The loading value is passed on to the progress dialog. The refresh spinner runs
                // only while that value is a non-empty string, and null or empty stops it.
                this.loading.observe(viewLifecycleOwner, {
                    Utility.showProgressDialog(activity, it)
                    requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                        .setRefreshing(it?.isNotEmpty() ?: false)
                })

            }
        }

    }

    /**
     * This can run before onViewCreated, when the view model is still null, and in that case the
     * fetch is skipped.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (system != null) {
            obteRenViewModel?.fetchEnvoyData()
        }
    }

    companion object {
        /**
         * Both fields are assigned on the new instance directly rather than put into an arguments
         * Bundle.
         */
        fun newInstance(data: ObteRenConfigData?, system: EnSystem?) = LoadSheddingDetailFragment().apply {
            this.configData = data
            this.system = system
        }
    }
}
