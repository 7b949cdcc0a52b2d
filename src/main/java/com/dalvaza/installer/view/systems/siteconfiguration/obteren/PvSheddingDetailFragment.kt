/*
 * Shows one dry contact's shedding details and lets the user disable it. The toolbar's edit action
 * opens the configuration screen, and the status label comes from the reported status or, failing
 * that, the contact type's default position. Disabling sets this contact to "none" in the site's
 * contact list. When the phone is connected to the envoy, that single item is sent to the envoy
 * directly. Otherwise all four contact types are filled in and the whole list is sent through the
 * view model. onViewCreated must create the view model before onActivityCreated attaches its
 * observers, and both paths share the static progress dialog in Utility and the contact list in
 * SiteDataManager.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import com.dalvaza.installer.view.systems.PvSheddingStatusObserver

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.ObteRenType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.getDryContacts
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.ResponseBody
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.PvSheddingDetailMicroInverterAdapter
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.envoy.EnvoyBaseFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

import java.util.Locale

class PvSheddingDetailFragment : EnvoyBaseFragment() {

    /**
     * The site whose contact list (obteRen) is rewritten on disable and whose systemId goes out
     * with the update; when null, those steps are skipped.
     */
    var system: EnSystem? = null
    /**
     * The contact being shown; its name picks which entry in system.obteRen gets replaced.
     */
    var configData: ObteRenConfigData? = null
    /**
     * Stays null until onViewCreated, so callbacks that arrive earlier do nothing through the safe
     * calls.
     */
    var obteRenViewModel: ObteRenViewModel? = null

    /**
     * Any connectivity change re-fetches envoy data; nothing happens before the view model exists.
     */
    override fun onConnectivityChange(isConnected: Boolean) {
        obteRenViewModel?.fetchEnvoyData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_pv_shedding_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kotlin string concatenation writes the text "null" when configData or its name is null.
        val title = getString(R.string.dry_contact) + " " + configData?.name?.uppercase(Locale.ROOT)
        requireView().findViewById<EnToolbar>(R.id.tbDetails)?.let {
            it.addHeaderTitles(title, null)
            it.setNavigationIcon(R.drawable.ic_back)
            it.setNavigationOnClickListener { activity?.onBackPressed() }
            it.findViewById<TextView>(R.id.tvOne)?.let { edit ->
                edit.visibility = View.VISIBLE
                edit.text = getString(R.string.edit).uppercase(Locale.getDefault())
                // Opens the configuration screen with the same contact and site; the flag values
                // passed here are handed on unchanged.
                edit.setOnClickListener {
                    (activity as? MainActivity)?.addFragment(
                        ObteRenSheddingConfigurationFragment.newInstance(
                            configData,
                            system,
                            true
                        ),
                        true,
                        true
                    )
                }
            }
        }
        requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvMicroinverterSN).text =
            getString(R.string.micro_inverters).replace("\\s".toRegex(), "")
        // Scoped to this fragment and kept in the field so the refresh listener, button callbacks
        // and observers reach the same instance.
        val vm = ViewModelProvider(this)[ObteRenViewModel::class.java]
        obteRenViewModel = vm
        // Seeds the repository's live data with the site and its envoys before any fetch runs.
        system?.let { vm.obteRenRepo.systemData.value = it }
        system?.envoys?.let { vm.obteRenRepo.envoys.value = it }
        requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
            .refreshListener = (object : ReloadFrameLayout.OnRefreshListener {
                override fun onRefresh() {
                    obteRenViewModel?.fetchEnvoyData()
                }
            })

            requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvSheddingType)?.let {
                it.text = SheddingType.getHeading(requireActivity(),configData?.sheddingType?.text)
            }

            requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvContractor)?.let {
                // As with the title, a null contactor is printed as "null".
                it.text = getString(R.string.dry_contact) + ": " + configData?.contactor
            }

            requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvObteRenStatusHeader).text =
                getString(R.string.dry_contact) + " " + configData?.name?.uppercase(Locale.ROOT) +
                    " " + getString(R.string.status)

            // Compares the reported status case-insensitively with the localized open and closed
            // strings and shows the resource text in its own casing. Any other non-null value
            // shows as open. A null status gives null, so the fallback below applies.
            val dryStatus = when (configData?.status?.lowercase(Locale.getDefault())) {
                null -> null
                requireContext().getString(R.string.open).lowercase(Locale.getDefault()) -> {
                    requireContext().getString(R.string.open)
                }
                requireContext().getString(R.string.closed).lowercase(Locale.getDefault()) -> {
                    requireContext().getString(R.string.closed)
                }
                else -> {
                    requireContext().getString(R.string.open)
                }
            }

            // Without a reported status, fall back to the contact's default position
            requireView().findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tvObteRenStatus).text =
                dryStatus ?: configData?.name?.let {
                    // Default position by contact type: NC1 and NC2 show closed, NO1 and NO2 show
                    // open; the when covers all four types.
                    when (ObteRenType.fromValue(it)) {
                        ObteRenType.NC1,ObteRenType.NC2 -> getString(R.string.closed)
                        ObteRenType.NO1, ObteRenType.NO2 -> getString(R.string.open)
                    }
                }

            // The adapter receives configData?.microList as is, including null.
            val micro = requireView().findViewById<RecyclerView>(R.id.rvMicroInverterList)
            if (micro != null) {
                micro.layoutManager =
                    LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                micro.adapter =
                PvSheddingDetailMicroInverterAdapter(configData?.microList)
                micro.adapter?.notifyDataSetChanged()
            }

            // Asks for confirmation first; only the positive button runs the disable logic, while
            // the negative button just closes the dialog.
            requireView().findViewById<Button>(R.id.btDisablePv)?.setOnClickListener {
                Utility.displayConfirmation(
                        requireActivity(),
                        getString(R.string.please_make_sure_you_use_the_load_branch_circuit),
                        { dialog, _ ->
                            dialog.dismiss()
                            // A null connection value counts as not connected and takes the
                            // offline path.
                            val isConnected = obteRenViewModel?.isPhoneEnvoyConnected?.value ?: false
                            if(isConnected) {
                                // The replacement item carries only the contact name and "none";
                                // every other field is null.
                                val newConfigData = ObteRenConfigDataResponse.ObteRenConfigDataResponseItem(
                                    null, configData?.name, null, null, null, null, null, null, null,
                                    "none", null, null, null, null
                                )
                                // Copies the site's list in order and swaps in the replacement for
                                // each entry whose name equals this contact's name exactly. If
                                // system.obteRen is null, the list stays empty.
                                val obteRenList = arrayListOf<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>()
                                system?.obteRen?.forEach {
                                    if(it.obteRen == configData?.name) {
                                        obteRenList.add(newConfigData)
                                    } else {
                                        obteRenList.add(it)
                                    }
                                }
                                // The site and the SiteDataManager singleton both get the new list
                                // before sending, so local state already shows the contact as
                                // disabled while the send is in flight.
                                system?.obteRen = obteRenList
                                SiteDataManager.getInstance().obteRen = obteRenList
                                obteRenViewModel?.let { vm ->
                                    requireActivity().let { act ->
                                        vm.sendObteRenConfigToEnvoy(
                                            act,
                                            newConfigData,  // setting the object you want to send.
                                            object: CallCompleteListener<ResponseBody>{
                                                // Whatever the outcome, hides progress and leaves
                                                // the screen (with a toast on failure), then saves
                                                // the list locally. The system id is passed with
                                                // toString(), so a null id becomes "null".
                                                override fun onComplete(
                                                    mIsSuccess: Boolean?,
                                                    mObject: ResponseBody?
                                                ) {
                                                    hideProgress()
                                                    if(mIsSuccess == true) {
                                                        dismissScreen()
                                                    } else {
                                                        // requireActivity throws once the fragment is
                                                        // detached; the catch keeps dismissScreen and the
                                                        // local save running anyway.
                                                        try {
                                                            val toastActivity = requireActivity()
                                                            val message = getString(R.string.there_was_an_error_while_sending_dry_contact_to_envoy)
                                                            if (!TextUtils.isEmpty(message)) {
                                                                Toast.makeText(toastActivity, message, Toast.LENGTH_LONG).show()
                                                            }
                                                        } catch (e: Throwable) {
                                                            e.printStackTrace()
                                                        }
                                                        dismissScreen()
                                                    }
                                                    obteRenViewModel?.createOrUpdateObteRenLocally(
                                                        act,
                                                        ObteRenConfigDataResponse(
                                                            system?.systemId.toString(),
                                                            false,
                                                            true,
                                                            obteRenList
                                                        ),false)
                                                }
                                            })
                                    }
                                }
                            } else {
                                // Starts from the list that getDryContacts returns for this
                                // contact name; it stays empty if the name or the site's list is
                                // null.
                                var obteRenList = arrayListOf<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>()
                                configData?.name?.let { deviceConfig ->
                                    system?.obteRen?.let { dryContacts ->
                                        obteRenList = getDryContacts(deviceConfig, dryContacts)
                                    }
                                }
                                // Each flag records whether an entry's lowercased name equals that
                                // type's text, compared as is.
                                var isConfiguredNC1 = false
                                var isConfiguredNC2 = false
                                var isConfiguredNO1 = false
                                var isConfiguredNO2 = false
                                obteRenList.forEach { obteRen ->
                                    if (obteRen.obteRen?.lowercase(Locale.ROOT) == ObteRenType.NC1.text) {
                                        isConfiguredNC1 = true
                                    }
                                    if (obteRen.obteRen?.lowercase(Locale.ROOT) == ObteRenType.NC2.text) {
                                        isConfiguredNC2 = true
                                    }
                                    if (obteRen.obteRen?.lowercase(Locale.ROOT) == ObteRenType.NO1.text) {
                                        isConfiguredNO1 = true
                                    }
                                    if (obteRen.obteRen?.lowercase(Locale.ROOT) == ObteRenType.NO2.text) {
                                        isConfiguredNO2 = true
                                    }
                                }
                                // Appends the missing types as "none" entries in the order NC1,
                                // NC2, NO1, NO2. For example, a list holding only nc1 and no2
                                // gains NC2 and then NO1.
                                if (!isConfiguredNC1) {
                                    addEmptyObteRen(obteRenList, ObteRenType.NC1.text)
                                }
                                if (!isConfiguredNC2) {
                                    addEmptyObteRen(obteRenList, ObteRenType.NC2.text)
                                }
                                if (!isConfiguredNO1) {
                                    addEmptyObteRen(obteRenList, ObteRenType.NO1.text)
                                }
                                if (!isConfiguredNO2) {
                                    addEmptyObteRen(obteRenList, ObteRenType.NO2.text)
                                }
                                // Unlike the connected path, SiteDataManager is not updated here;
                                // that happens when deviceUpdated emits a result.
                                system?.obteRen = obteRenList
                                obteRenViewModel?.sendObteRenConfigData(
                                        system?.systemId,
                                        obteRenList
                                )
                            }
                        }
                ,{ dialog, _ ->
                            dialog.dismiss()
                        },positiveText = getString(R.string.disable), negativeText = getString(R.string.cancel))
            }
        }

    /**
     * Appends in place to the caller's list an item with the same shape as the disable
     * replacement: the given name, "none", and everything else null.
     */
    fun addEmptyObteRen(obteRenList: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>, obteRenType: String?) {
            val obteRenConfigDataResponseItem =
                    ObteRenConfigDataResponse.ObteRenConfigDataResponseItem(
                        null, obteRenType, null, null, null, null, null, null, null,
                        "none", null, null, null, null
                    )
            obteRenList.add(obteRenConfigDataResponseItem)
    }

    /**
     * Asks the activity to refresh the contact screen, then pops the home tab's child back stack
     * synchronously, which removes the top fragment there.
     */
    private fun dismissScreen() {
        (activity as? MainActivity)?.refreshObteRenScreen()
        MainActivity.Tab.HOME.fragment.childFragmentManager.popBackStackImmediate()
    }

    /**
     * The dialog is a static shared through Utility; finally clears it even if dismiss throws, so
     * the next progress call builds a new one.
     */
    internal fun hideProgress() {
        try {
            val progresDialog = Utility.progresDialog
            if (progresDialog != null && progresDialog.isShowing) {
                progresDialog.dismiss()
            }
        } catch (e: IllegalArgumentException) {
            // the dialog's window may already be gone
        } finally {
            Utility.progresDialog = null
        }
    }

    /**
     * A non-null message shows or updates the dialog; a null message hides it.
     */
    private fun progress(message: String?) {
        if (message != null) {
            val progresDialog = Utility.progresDialog
            // A new dialog is made only when none is showing; with no activity none is created,
            // and the calls below do nothing when the reference is null.
            if (progresDialog == null || !progresDialog.isShowing) {
                activity?.let { Utility.progresDialog = Dialog(it) }
                Utility.progresDialog?.setCancelable(false)
                Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                try {
                    Utility.progresDialog?.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The text is set on every call, so message changes reuse a dialog that is already
            // showing.
            Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = message
        } else {
            hideProgress()
        }
    }

    /**
     * Re-fetches envoy data with both flags false each time visibility changes, but only once a
     * site is set and the view model exists.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if(system != null) {
            obteRenViewModel?.fetchEnvoyData(false, false)
        }
    }

    /**
     * Runs after onViewCreated, so the view model is already set; observers bound to
     * viewLifecycleOwner are removed when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        obteRenViewModel?.let {
        // The two status observers are told apart only by the first argument: 0 here for
        // connection state, 1 for isLoading below.
        it.isPhoneEnvoyConnected.observe(viewLifecycleOwner, PvSheddingStatusObserver(0,this))
            // A non-null result replaces the singleton list and the site's list, pushes the site
            // back into the repository and closes the screen; a null result only hides progress.
            it.deviceUpdated.observe(viewLifecycleOwner) {
                hideProgress()
                val deviceUpdateResult = it
                if(deviceUpdateResult != null) {
                    SiteDataManager.getInstance().obteRen = deviceUpdateResult
                    system?.obteRen = SiteDataManager.getInstance().obteRen
                    system?.let { obteRenViewModel?.obteRenRepo?.systemData?.value = it }
                    dismissScreen()
                }
            }
            // The spinner shows only for a non-empty message. An empty string still opens the
            // dialog with blank text but stops the refresh spinner, and null hides both.
            it.loading.observe(viewLifecycleOwner) {
                progress(it)
                requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).setRefreshing(it != null && it.isNotEmpty())
            }
            it.isLoading.observe(viewLifecycleOwner, PvSheddingStatusObserver(1, this))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * Assigns the contact and site as plain fields on the new instance; onViewCreated reads
         * them from there.
         */
        fun newInstance(data: ObteRenConfigData?, system: EnSystem?) = PvSheddingDetailFragment().apply {
            this.configData = data
            this.system = system
        }
    }
}
