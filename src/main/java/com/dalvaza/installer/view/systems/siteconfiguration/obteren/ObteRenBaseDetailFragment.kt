/*
 * Backs a dry-contact detail screen: it creates the ObteRenViewModel in onViewCreated, gives it
 * the system set through setSystem, then observes its LiveData in onActivityCreated to drive
 * progress dialogs and the empty open hooks that subclasses override. Disabling a contact goes
 * through showDisableConfirmation, which sends a "none" item straight to the envoy when the phone
 * is connected to it, and otherwise saves the list through the view model. Both paths rewrite the
 * shared contact list on the system and on the SiteDataManager singleton before sending, and a
 * successful update closes the screen through dismissScreen.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.getDryContacts
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import timber.log.Timber
import java.util.ArrayList
import java.util.Locale

open class ObteRenBaseDetailFragment : EnvoyBaseFragment() {

    /**
     * Its name selects which contact in the system list is disabled, and the edit button passes it
     * on to the configuration fragment.
     */
    var configData : ObteRenConfigData ?= null
    private var system: EnSystem? = null
    /**
     * Stays null until onViewCreated, so every earlier call through it does nothing.
     */
    var obteRenViewModel: ObteRenViewModel? = null
        private set
    val obteRenUtil = ObteRenUtils()

    /**
     * Must be called before onViewCreated, or the view model never receives the system and envoys;
     * onResume also skips fetching while this is null.
     */
    fun setSystem(system: EnSystem?) {
        this.system = system
    }

    private fun dismissScreen(){
        (activity as? MainActivity)?.refreshObteRenScreen()
        val fragmentManager = (activity as? MainActivity ?: return).activeTab.fragment.childFragmentManager
        // popBackStackImmediate throws once state is saved, so the pop is skipped then and only
        // the screen refresh happens.
        if (!fragmentManager.isStateSaved) {
            fragmentManager.popBackStackImmediate()
        }
    }

    /**
     * If the name or the system's list is null, an empty list is sent and also replaces the stored
     * list.
     */
    private fun saveObteRen(){
        var dryContacts = ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>()
        if (configData?.name != null) {
            if (system?.obteRen!=null){
                dryContacts = getDryContacts(configData?.name!!,system?.obteRen!!)
            }
        }
        obteRenUtil.checkAndAddObteRen(dryContacts)
        // Times are applied to the list after checkAndAddObteRen, so any contacts it adds are
        // included.
        obteRenViewModel?.setObteRenTimes(system, dryContacts)
        system?.obteRen =dryContacts
        SiteDataManager.getInstance().obteRen = dryContacts
        obteRenViewModel?.sendObteRenConfigData(system?.systemId, dryContacts)
    }

    /**
     * Returns with no change when the fragment has no context.
     */
    private fun sendObteRenDetailsToEnvoy(){
        val context = context ?: return
        val requestItem = ObteRenConfigDataResponse.ObteRenConfigDataResponseItem(null, configData?.name, null, null, null, null, null, null, null, null, "none", null, null, null, null)
        var dryContacts = ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>()
        // Replaces every entry whose obteRen equals the config name, so with [A, B, C] and name B
        // the list becomes [A, request, C]; if nothing matches, the list is unchanged but the
        // request is still sent.
        system?.obteRen?.forEach{
            if (it.obteRen == configData?.name){
                dryContacts.add(requestItem)
            }else{
                dryContacts.add(it)
            }
        }
        // Local state is replaced before the send, so it stays changed even if the envoy call
        // fails.
        system?.obteRen = dryContacts
        SiteDataManager.getInstance().obteRen = dryContacts
        // Whether or not the send succeeds, the dialog is hidden, the screen is dismissed and the
        // list is saved locally; only success is logged.
        obteRenViewModel?.sendObteRenConfigToEnvoy(context, requestItem) { isSuccess, _ ->
            DialogUtils.showDialog(activity, false)
            if (isSuccess) {
                ActivationLogUtils.logObteRenEvent(context, "dry_contact_configuration_updated_to_envoy", dryContacts)
                dismissScreen()
            } else {
                Utility.showToast(context, context.getString(R.string.there_was_an_error_while_sending_dry_contact_to_envoy), Toast.LENGTH_LONG)
                dismissScreen()
            }

            obteRenViewModel?.createOrUpdateObteRenLocally(context, ObteRenConfigDataResponse(system?.systemId.toString(), false, true, false, dryContacts), false)
        }
    }

    /**
     * onViewCreated has already run here, so the view model exists; observers are bound to the
     * view lifecycle.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        obteRenViewModel?.let {
            it.isPhoneEnvoyConnected().observe(viewLifecycleOwner,{ isConnected ->
                Timber.i("phone to envoy connection %s",isConnected.toString())
                DialogUtils.showDialog(activity, false)
                setEnvoyConnected(isConnected ?: false)
            })
            // Null values are ignored; a non-null list becomes the shared list, is pushed back to
            // the view model with the system, and closes the screen.
            it.deviceUpdated.observe(viewLifecycleOwner,{ configData ->
                DialogUtils.showDialog(requireActivity(), false)
                if(configData != null){
                    SiteDataManager.getInstance().obteRen =configData
                    system?.obteRen = SiteDataManager.getInstance().obteRen
                    system?.let { obteRenViewModel?.updateSystemData(it)  }

                    dismissScreen()
                }
            })
            it.loading.observe(viewLifecycleOwner,{ message ->
                DialogUtils.showDialog(activity, (message != null), message)
                setLayoutRefreshing(message)
            })
            it.isLoading.observe(viewLifecycleOwner,{ isLoading ->
                if(!isLoading){
                    DialogUtils.showDialog(activity, false)
                }
            })
        }
    }

    /**
     * Fetches on every change, whether the connection was gained or lost.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        obteRenViewModel?.let {
            it.fetchEnvoyData()
        }
    }

    override fun onResume() {
        super.onResume()
        if(system != null){
            obteRenViewModel?.let {
                it.fetchEnvoyData(false, false)
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so a new fragment instance gets a new view model.
        obteRenViewModel = ViewModelProvider(this).get(ObteRenViewModel::class.java)
        system?.let { obteRenViewModel?.updateSystemData(it) }
        system?.envoys?.let { obteRenViewModel?.setEnvoysList(it) }
        initUi()
    }


    /**
     * Called at the end of onViewCreated, after the view model has the system data.
     */
    open fun initUi() {

    }
    open fun setLayoutRefreshing(message: String?) {

    }

    open fun setEnvoyConnected(isConnected: Boolean) {

    }

    fun showDisableConfirmation() {
        DialogUtils.displayConfirmation(requireActivity(),
                getString(R.string.please_make_sure_you_use_the_load_branch_circuit),
                { dialog, _ ->
                    dialog.dismiss()
                    // A null connection value counts as not connected and takes the save path.
                    if(obteRenViewModel?.isPhoneEnvoyConnected()?.value == true) {
                        sendObteRenDetailsToEnvoy()
                    } else {
                        saveObteRen()
                    }
                },
                { dialog, _ -> dialog.dismiss() },
                positiveText = getString(R.string.disable),
                negativeText = getString(R.string.cancel))
    }

    fun updateNavigationBar(tbDetails: EnToolbar?, title: String, subTitle: String? = null) {
        // Read once when the bar is set up and passed into the edit screen; false when there is no
        // view model.
        val isSunlightBackupSystem = obteRenViewModel?.isSunlightBackupSystem(requireContext(), system)?: false
        tbDetails?.let {
            it.addHeaderTitles(title, subTitle)
            it.setNavigationIcon(R.drawable.ic_back)
            it.setNavigationOnClickListener { activity?.onBackPressed() }

            it.findViewById<TextView>(R.id.tvOne)?.let {
                it.visibility = View.VISIBLE
                // Upper-cased with the device's default locale.
                it.text = getString(R.string.edit).uppercase(Locale.getDefault())
                it.setOnClickListener { (activity as? MainActivity)?.addFragment(
                    ObteRenSheddingConfigurationFragment.newInstance(configData, system, true, isSunlightBackupSystem),
                    false,
                    true
                )}
            }
        }
    }

    /**
     * The status layout is shown only while connected.
     */
    fun envoyConnectionUpdateViews(connectionRibbonView: ConnectionRibbonView, layoutPullToRefresh: ReloadFrameLayout, clStatus: ConstraintLayout?, isConnected: Boolean) {
        connectionRibbonView.updateStatus(isConnected)

        updatePullToRefresh(layoutPullToRefresh)
        if (isConnected) {
            clStatus?.visibility = View.VISIBLE
        } else {
            clStatus?.visibility = View.GONE
        }
    }

    /**
     * Pull-to-refresh uses fetchEnvoyData's default arguments, unlike onResume.
     */
    fun setRefreshListener(layoutPullToRefresh: ReloadFrameLayout?) {
        layoutPullToRefresh?.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                obteRenViewModel?.let {
                    it.fetchEnvoyData()
                }
            }
        })
    }
}
