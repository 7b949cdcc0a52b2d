/*
 * Collects how many microinverters of each type a site has, plus a PV breaker size entered in the
 * busbar rating field, and checks whether that breaker is large enough for the total microinverter
 * output. setUi rebuilds the row list from the saved pcsSettingData, and the add, delete and Done
 * handlers all read and change that one list. The Done handler groups the rows by type, sums power
 * and current, saves the settings through updateDatabase and opens a compatible or non-compatible
 * dialog, which reports to the activity-scoped PcsDetailViewModel. Enabled-state changes from the
 * view model reach onOversubscriptionChanged in the companion.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.summary.listeners.EnvoySummaryRepoObserver
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PVCount
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.adapter.MicroInverterCountAdapter
import java.math.RoundingMode
import java.text.DecimalFormat
import timber.log.Timber

/**
 * abstraction of frame work requirements for supporting PV Oversubscription
 */
class PVOversubscriptionFragment : OverSubscriptionFragment(), MicroInverterCountAdapter.ItemChangedListener {

    /**
     * micro inverter types still available for selection
     */
    private lateinit var microInverterTypes: ArrayList<String>
    /**
     * One PVCount per row on screen. It is null until setUi replaces it with a new list, so each
     * reader uses safe calls. An empty list makes isEmptyMicroInverterCount false and the Done
     * loop a no-op.
     */
    private var microInverterCountItems: ArrayList<PVCount>? = null
    /**
     * Assigned in setUi, which runs from onViewCreated. onItemDeleted and the add button use it,
     * so it must be set before any row callback arrives.
     */
    private lateinit var microInverterAdapter: MicroInverterCountAdapter

    /**
     * update spinner adapter with the micro inverter types not yet in use
     * @see ArrayAdapter
     * @see android.widget.SpinnerAdapter
     * @see MutableList
     *
     * @return SpinnerAdapter list of strings
     */
    private fun getSpinnerAdapter(): ArrayAdapter<String> {
        // Reloads the full type list from resources on each call, then drops the types already
        // present in the rows, so a new row's spinner only offers unused types. In setUi a row's
        // adapter is built before that row is added. With types A, B and C and saved rows A then
        // B, the first adapter lists A, B and C and the second lists B and C.
        microInverterTypes = getMicroInverterTypes()
        microInverterCountItems?.forEach { microInverterTypes.remove(it.type) }
        val adapter = ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_spinner_item,
            microInverterTypes
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        return adapter
    }

    /**
     * Returns true as soon as any row has a count of zero, which blocks Done. A null or empty list
     * returns false.
     */
    private fun isEmptyMicroInverterCount(): Boolean {
        microInverterCountItems?.forEach { microInverterCount ->
            if (microInverterCount.count == 0) {
                return true
            }
        }
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pv_oversubscription, container, false)
    }

    /**
     * The observer is registered before fetchEnvoyData is called. pcsDetailViewModel is already
     * assigned here because onViewCreated runs first.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("PVOversubscriptionFragment", "PV OverSubscription Screen loaded")
        pcsDetailViewModel.isPVOversubscriptionEnabled
            .observe(viewLifecycleOwner, EnvoySummaryRepoObserver(this, 1))

        pcsDetailViewModel.fetchEnvoyData()
    }

    /**
     * Nothing is removed until the user confirms. The position is the one reported at request
     * time; if the list has changed by then, removeAt can throw, and the catch only logs the
     * error.
     */
    override fun onItemDeleted(position: Int) {
        DialogUtils.displayConfirmation(requireActivity(),
            getString(R.string.are_you_sure_to_remove),
            DialogInterface.OnClickListener { dialog, _ ->
                try {
                    microInverterCountItems?.removeAt(position)
                    microInverterAdapter.notifyItemRemoved(position)
                } catch (e: Exception) {
                    Timber.e("Exception : ${e.localizedMessage}")
                }
            },
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            },
            null, null, getString(R.string.cancel)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the hosting activity, so any fragment of that activity asking the provider for
        // PcsDetailViewModel gets this same instance.
        pcsDetailViewModel = ViewModelProvider(requireActivity()).get(PcsDetailViewModel::class.java)

        updateNavigationBar()

        setUi(pcsSettingData)

        val llBusbarRating = requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating)
        val etBusbarRating = requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)
        val btDone = requireView().findViewById<Button>(R.id.btDone)
        btDone.setOnClickListener {

            Timber.i("PV oversubscription Compatibility Done")

            // Checks run in order: first a zero count on any row, then the inherited showError
            // check on the breaker field, then a breaker value typed exactly as the text "0". Any
            // failing check stops the handler before anything is stored.
            if (isEmptyMicroInverterCount()) {
                Utility.showToast(
                    requireActivity(),
                    getString(R.string.empty_pv_count_error),
                    Toast.LENGTH_LONG
                )
                return@setOnClickListener
            }

            //check if the busbar rating is valid or not
            //if invalid then show error and return immediately
            if (showError(llBusbarRating, etBusbarRating)) return@setOnClickListener

            //check if the busbar rating is zero or not
            //if zero then show the toast and return immediately
            if (etBusbarRating.text?.toString() == "0") {
                // Only the exact string "0" reaches this branch. The third argument makes
                // showError mark the field as an error.
                Utility.showToast(context, getString(R.string.please_enter_positive_value))
                showError(llBusbarRating, etBusbarRating, true)
                return@setOnClickListener
            }

            //clear the error
            showError(llBusbarRating, etBusbarRating)

            //get grouped micro inverter list
            val microGroupedList = microInverterCountItems?.groupBy { it.type }

            //calculate total power
            var totalPower = 0.0
            // Holds one total count per type. Two rows of the same type with counts 3 and 4
            // produce a single entry with 7.
            val resMicroInverterCount = hashMapOf<String, Int>()
            // Uses getIntValue, so "40.9" becomes 40.0 and unparsable text becomes 0.0.
            val busbarRating = getIntValue(etBusbarRating.text?.toString()).toDouble()
            microGroupedList?.forEach { microInverter ->
                resMicroInverterCount[microInverter.key] =
                    microInverter.value.sumBy { it.count }
                // totalPower adds up per-type power times count. The check below multiplies it by
                // 1000 and divides by 240, then adds a 25% margin. For a total of 5.0 that gives
                // 5000 / 240 = 20.83, times 1.25 = 26.04. A breaker of 20 falls below this and
                // takes the non-compatible path; a breaker of 30 takes the compatible path.
                totalPower +=
                    DeviceUtils.getMicroInvertersPowerOnTypes(context, microInverter.key) *
                            (resMicroInverterCount[microInverter.key] ?: 0)
                Timber.i("Micro Type : - > ${microInverter.key} count -> ${resMicroInverterCount[microInverter.key]}")
            }
            //compare the breaker size with the current at 240 V plus a 125% margin
            if (busbarRating < totalPower * 1000 / 240 * 1.25) {

                // store the PV oversubscription settings
                system?.systemId?.let { systemId ->
                    val body = PcsSettingData(
                        pvOversubscription = PcsSettingData.PvOversubscription(
                            false,
                            resMicroInverterCount,
                            busbarRating,
                            "pv_oversubscription"
                        ),
                        serialNumber = systemId.toString()
                    )
                    // Copies the other saved sections into the body so updateDatabase receives
                    // them with the new PV data. This store is skipped when system or its systemId
                    // is null, but the dialog still opens.
                    pcsSettingData?.enchargeOversubscription?.let { body.enchargeOversubscription = it }
                    pcsSettingData?.mainPanelCompatibility?.let { body.mainPanelCompatibility = it }
                    updateDatabase(body)
                }

                val format = DecimalFormat("#.##")
                format.roundingMode = RoundingMode.CEILING
                // Gets a fresh object with enabled set to false; the dialog's buttons set enabled
                // before sending it.
                showPVBreakerNonCompatible(
                    PcsSettingData.PvOversubscription(
                        false, resMicroInverterCount,
                        busbarRating, "pv_oversubscription"
                    )
                )
                return@setOnClickListener
            }

            // store the PV oversubscription settings
            system?.systemId?.let { systemId ->
                val body = PcsSettingData(
                    pvOversubscription = PcsSettingData.PvOversubscription(
                        false,
                        resMicroInverterCount,
                        busbarRating,
                        "pv_oversubscription"
                    ),
                    serialNumber = systemId.toString()
                )
                // Same carry-over and null-systemId skip as in the non-compatible branch.
                pcsSettingData?.enchargeOversubscription?.let { body.enchargeOversubscription = it }
                pcsSettingData?.mainPanelCompatibility?.let { body.mainPanelCompatibility = it }
                updateDatabase(body)
            }

            showPVBreakerCompatible(
                PcsSettingData.PvOversubscription(
                    false, resMicroInverterCount,
                    busbarRating, "pv_oversubscription"
                )
            )
        }
    }

    /**
     * get busbar rating and convert to int
     * @param busbarRating
     * @return value in integer
     */
    private fun getIntValue(busbarRating: String?): Int {
        // Parses as a float and truncates toward zero, so "12.7" gives 12. Null or non-numeric
        // text leaves the default 0.
        var value = 0
        busbarRating?.toFloatOrNull()?.let {
            value = it.toInt()
        }
        return value
    }

    /**
     * Get micro inverter types from resources
     *
     * @return list of micro inverter types
     */
    private fun getMicroInverterTypes(): ArrayList<String> {
        // The size of this array is also the maximum number of rows setUi allows.
        val microInverterIq8: Array<out String> = resources.getStringArray(R.array.microinverter_types_iq8)
        return microInverterIq8.toCollection(ArrayList())
    }

    /**
     * present current view based on saved PCS settings
     * @param data saved PCS settings
     *
     * @see PcsSettingData
     */
    private fun setUi(data: PcsSettingData?) {
        // Hide elements
        requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating).visibility = View.GONE
        // These rows and texts belong to the shared layout and are not used on this screen.
        requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvBusbarRatingDesc).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvExportCurrentLimitHeading).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.help).visibility = View.GONE

        // Setting text for busbar
        requireView().findViewById<TextView>(R.id.tvBusbarRating).text = getString(R.string.pv_breaker_size_in_amps)

        //get micro inverter count on each type first time
        microInverterCountItems = arrayListOf()
        // Restores one row per saved type with its count, then fills the breaker field from
        // pvBreakerSize, or clears it when that is null.
        data?.pvOversubscription?.let { pvOversubscription ->
            pvOversubscription.microinverterTypes?.forEach { pcsInBackEnd ->
                microInverterCountItems?.add(
                    PVCount(
                        pcsInBackEnd.key,
                        pcsInBackEnd.value.toInt(),
                        getSpinnerAdapter()
                    )
                )
                Timber.i(
                    "Type -> %s, Count-> %s",
                    pcsInBackEnd.key,
                    pcsInBackEnd.value
                )
            }
            requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)
                ?.setText(pvOversubscription.pvBreakerSize?.toString() ?: "")
        }

        // One row per available type, so this count is the ceiling the add button enforces.
        val microInverterCount: Int = getMicroInverterTypes().size

        // With nothing saved, one row of the default type with count 0 is seeded. Done rejects it
        // until the count is changed.
        if (microInverterCountItems?.size == 0) {
            microInverterCountItems?.add(
                PVCount(
                    getString(R.string.microinverter_iq8),
                    0,
                    getSpinnerAdapter()
                )
            )
        }

        // adapter is set to bind the view with the data of ArrayList<PVCount>
        microInverterAdapter = MicroInverterCountAdapter(microInverterCountItems, this)

        // set the adapter with recycler view
        requireView().findViewById<RecyclerView>(R.id.rvSelectMicroInverter).apply {
            // The qualified context is needed because a bare context inside apply would resolve to
            // the RecyclerView's own context.
            layoutManager = LinearLayoutManager(this@PVOversubscriptionFragment.context)
            adapter = microInverterAdapter
        }

        val maxEntriesLimitMsg = resources.getString(
            R.string.cannot_add_more_entries,
            microInverterCount.toString()
        )
        // Refuses a new row once the rows equal the number of types. Otherwise it appends a row
        // with the default type and count 0.
        requireView().findViewById<ConstraintLayout>(R.id.btAddNew).setOnClickListener {
            if (microInverterCountItems?.size == microInverterCount) {
                Utility.showToast(
                    requireActivity(),
                    maxEntriesLimitMsg,
                    Toast.LENGTH_SHORT
                )
                return@setOnClickListener
            } else {
                microInverterCountItems?.add(
                    PVCount(
                        resources.getString(R.string.microinverter_iq8),
                        0,
                        getSpinnerAdapter()
                    )
                )
                // The new row is last, so it is reported at index size - 1.
                microInverterCountItems?.size?.let { size ->
                    microInverterAdapter.notifyItemInserted(size - 1)
                }
            }
        }
    }

    /**
     * Get the result when the pv oversubscription is compatible
     * @param pvOverscription PV oversubscription details to send
     *
     * @see PcsSettingData.PvOversubscription
     */
    private fun showPVBreakerCompatible(pvOverscription: PcsSettingData.PvOversubscription) {
        // The only button sends the data with false as the third argument, then closes the dialog
        // and leaves the screen.
        DialogUtils.displayConfirmation(
            requireActivity(), getString(R.string.pv_breaker_size_compatible),
            DialogInterface.OnClickListener { dialog, which ->
                pcsDetailViewModel.sendPvOversubscriptionCompatible(
                    pvOverscription, system?.systemId,false
                )
                dialog?.dismiss()
                activity?.onBackPressed()
            },
            null, null, getString(R.string.ok), null, null, null, true
        )

    }

    /**
     * Get the result when the pv oversubscription is not compatible
     * @param pvOverscription PV oversubscription details to send
     *
     * @see PcsSettingData.PvOversubscription
     */
    private fun showPVBreakerNonCompatible(pvOverscription: PcsSettingData.PvOversubscription) {
        // The positive button sets enabled to true and sends without a third argument; the screen
        // stays open. The negative button sets enabled to false, sends with false, then dismisses
        // the dialog and navigates back.
        DialogUtils.displayConfirmation(requireActivity(),
            getString(R.string.pv_oversubscription_avoidance_dialog_updated),
            DialogInterface.OnClickListener { dialog, _ ->
                pvOverscription.enabled = true
                // PCS API Call
                pcsDetailViewModel.sendPvOversubscriptionCompatible(
                    pvOverscription, system?.systemId
                )
            },
            DialogInterface.OnClickListener { dialog, _ ->
                pvOverscription.enabled = false
                // PCS API Call
                pcsDetailViewModel.sendPvOversubscriptionCompatible(
                    pvOverscription, system?.systemId, false
                )
                dialog.dismiss()
                activity?.onBackPressed()
            },
            null, null, getString(R.string.cancel)
        )
    }

    /**
     * display PV OverSubscription Enabled Reminder Dialog
     */
    private fun showPvOversubsciptionEnabledDialog() {
        // Sets the flag back to false before the reminder is shown. onOversubscriptionChanged only
        // acts on true, so a false value reaching it does nothing.
        pcsDetailViewModel.isPVOversubscriptionEnabled.value = false
        DialogUtils.showPvOversubsciptionEnabledDialog(context, activity)
        //log of pv oversubscription is already enabled
        ActivationLogUtils.logInfoPopupEvent(
            context, null,
            getString(R.string.pv_oversubscription_is_enabled)
        )
    }

    /**
     * Set the navigation bar view
     */
    private fun updateNavigationBar() {
        // The toolbar id comes from the shared layout; only its title and back action are set
        // here.
        val toolbar = requireView().findViewById<EnToolbar>(R.id.tbMainPanelCompatibility)
        toolbar.addHeaderTitles(getString(R.string.pv_oversubscription))
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Overrides the parent hook that reports Envoy connectivity, and shows the status in the
     * connection ribbon.
     */
    override fun setEnvoyConnected(isConnected: Boolean) {
        requireView().findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
            .updateStatus(isConnected)
    }

    companion object {
        @JvmStatic
        fun onOversubscriptionChanged(fragment: PVOversubscriptionFragment, observeMessage: Boolean?) {
            // The reminder needs two things: a true observed value, and a pvOversubscription in
            // the view model's current pcsSetting with enabled set to true. A null setting or
            // section shows nothing.
            if (observeMessage == true) {
                val oversubscription = fragment.pcsDetailViewModel.pcsSetting.value?.pvOversubscription
                if (oversubscription?.enabled == true) {
                    fragment.showPvOversubsciptionEnabledDialog()
                }
            }
        }

        /**
         * create a new instance of the fragment
         * @param pcsSettingData PCS settings that contain pv oversubscription data
         * @param system system the settings belong to
         * @see PcsSettingData.PvOversubscription
         * @see EnSystem
         *
         * @return new PVOversubscriptionFragment instance
         */
        fun newInstance(
            pcsSettingData: PcsSettingData?,
            system: EnSystem?
        ): PVOversubscriptionFragment {
            // Sets the inherited pcsSettingData and system properties directly on the new
            // instance; setUi and the Done handler read them later.
            val fragment =
                PVOversubscriptionFragment()
            fragment.apply {
                this.pcsSettingData = pcsSettingData
                this.system = system
            }
            return fragment
        }
    }
}
