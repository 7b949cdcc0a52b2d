/*
 * Lets the user enter microinverter counts per type and a PV breaker size, then checks whether the
 * breaker can carry the PV output. The screen reuses a main panel layout: it hides unrelated
 * fields and keeps a RecyclerView of PVCount rows backed by a shared list. On Done, counts are
 * summed per type and converted to a required breaker rating. The settings are saved locally
 * through the activity-scoped PcsDetailViewModel, and a confirmation dialog follows for either
 * result. The observer classes receive this fragment and read its system, view model and view, so
 * those must be ready before the LiveData fires.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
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
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PVCount
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.adapter.MicroInverterCountAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.viewmodel.PcsDetailViewModel
import java.math.RoundingMode
import java.text.DecimalFormat
import timber.log.Timber
import unnamed.OversubscriptionDialogClickListener

class PVOversubscriptionFragment : BaseFragment(), MicroInverterCountAdapter.ItemChangedListener {

    /**
     * Read during setup and on Done; when null, the save step is skipped and the sent system id is
     * null.
     */
    var system: EnSystem? = null
    /**
     * Prior settings used to prefill the rows and the breaker field, and to carry the encharge and
     * main panel parts into the saved data.
     */
    var pcsSettingData: PcsSettingData? = null

    /**
     * Assigned in onViewCreated, which runs before onActivityCreated registers the observers that
     * read it.
     */
    lateinit var pcsDetailViewModel: PcsDetailViewModel
    private lateinit var microInverterAdapter: MicroInverterCountAdapter
    /**
     * Shared by reference with the adapter, so each add or remove here must be followed by the
     * matching notify call.
     */
    private var microInverterCountItems: ArrayList<PVCount>? = null
    private lateinit var microInverterTypes: ArrayList<String>


    /**
     * The type list depends on whether the system is IQ8; the size of this list also caps how many
     * rows can be added.
     */
    private fun getMicroInverterTypes(): ArrayList<String> {
        return if (system?.isIQ8PVSystem == true)
            resources.getStringArray(R.array.microinverter_types_iq8).toCollection(ArrayList())
        else
            resources.getStringArray(R.array.microinverter_types).toCollection(ArrayList())
    }

    /**
     * Each call reloads the full type list and drops types already used by existing rows, so a new
     * row's spinner offers only unused types. The result is fixed when the row is made: for
     * example, with rows of types A and B, the next adapter lacks A and B. Row A's adapter, built
     * earlier, does not lose B. The shared microInverterTypes field is overwritten on every call.
     */
    private fun getSpinnerAdapter(): ArrayAdapter<String> {
        microInverterTypes =  getMicroInverterTypes()
        microInverterCountItems?.let {
            for (pcsCount in it) {
                if (microInverterTypes.contains(pcsCount.type))
                    microInverterTypes.remove(pcsCount.type)
            }
        }
        return ArrayAdapter(
            requireActivity(),
            android.R.layout.simple_spinner_item,
            microInverterTypes
        ).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(PVOversubscriptionFragment::class.java.simpleName, "PV oversubscription Screen loaded")
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again on the next onActivityCreated.
        pcsDetailViewModel.apiError.observe(viewLifecycleOwner, ErrorAndProgressObserver(ErrorAndProgressObserver.ERROR, this))

        pcsDetailViewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner, EnvoyRibbonObserver(EnvoyRibbonObserver.DALVAZA_APPS, this))
        pcsDetailViewModel.loading.observe(viewLifecycleOwner, ErrorAndProgressObserver(ErrorAndProgressObserver.PROGRESS, this))
        system?.let {
            pcsDetailViewModel.run {
                // The system is placed in the repository before fetchEnvoyData is called.
                repo.systemData.value = it
            }
        }
        // Fires EnvoyRibbonObserver's check, which sends the user back when PV oversubscription is
        // already enabled in the saved settings.
        pcsDetailViewModel.isPVOversubscriptionEnabled.observe(viewLifecycleOwner, EnvoyRibbonObserver(EnvoyRibbonObserver.ENVOY_STATUS, this))
        system?.envoys?:emptyList()
        pcsDetailViewModel.fetchEnvoyData()
        system?.envoys?:emptyList()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The envoy data is fetched again on every connectivity change; the status value itself is not
     * read.
     */
    override fun onConnectivityChange(status: Boolean) {
        system?.envoys?: emptyList()
        pcsDetailViewModel.fetchEnvoyData()
        system?.envoys?: emptyList()

    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_panel_compatibility, container, false)
    }

    override fun onItemDeleted(position: Int) {
        Utility.displayConfirmation(
                requireActivity(),
                getString(R.string.are_you_sure_to_remove),
                { _, _ ->
                    try {
                        microInverterCountItems?.removeAt(position)
                        microInverterAdapter.notifyItemRemoved(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                { dialog, _ ->
                    dialog.dismiss()
                }, null, null, getString(R.string.cancel)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        // Scoped to the activity, so other fragments of the same activity get the same view model
        // instance and its LiveData values.
        pcsDetailViewModel = ViewModelProvider(activity).get(PcsDetailViewModel::class.java)
        val toolbar = requireView().findViewById<EnToolbar>(R.id.tbMainPanelCompatibility)
        toolbar.addHeaderTitles(getString(R.string.pv_oversubscription))
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { this.activity?.onBackPressed() }

        // The shared layout's service breaker and export limit parts are hidden, and the busbar
        // field is relabelled, so etBusbarRating holds the PV breaker size on this screen.
        requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvBusbarRatingDesc).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvExportCurrentLimitHeading).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.help).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvBusbarRating).text = getString(R.string.pv_breaker_size_in_amps)

        // A new list is built on each view creation, so rows start again from pcsSettingData
        // rather than from earlier edits.
        microInverterCountItems = ArrayList()
        pcsSettingData?.pvOversubscription?.let { pvOversubscription ->
            pvOversubscription.microinverterTypes?.forEach {
                // getSpinnerAdapter runs before add, so each loaded row's adapter excludes only
                // the types of the rows loaded before it.
                microInverterCountItems?.add(PVCount(it.key, it.value.toInt(), getSpinnerAdapter()))
                Timber.i("Type -> %s, Count-> %s", it.key, it.value )
            }
            // A null breaker size leaves the field empty, which the Done check then rejects.
            requireView().findViewById<AppCompatEditText?>(R.id.etBusbarRating)?.setText(pvOversubscription.pvBreakerSize?.toString() ?: "")
        }

        // With no saved types, one default row with count 0 is added; Done rejects it until the
        // user enters a count.
        if ((microInverterCountItems?.size ?: 0) == 0) {
            microInverterCountItems?.add(PVCount(getString(R.string.microinverter_iq6), 0, getSpinnerAdapter()))
        }

        microInverterAdapter = MicroInverterCountAdapter(microInverterCountItems, this)
        requireView().findViewById<RecyclerView>(R.id.rvSelectMicroInverter).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvSelectMicroInverter).adapter = microInverterAdapter
        // The cap equals the number of types, so each type can appear in at most one added row.
        // For example, with four types the fifth tap shows the toast.
        val maxEntries = getMicroInverterTypes().size
        val errorMessage = resources.getString(R.string.cannot_add_more_entries, maxEntries.toString())

        requireView().findViewById<ConstraintLayout>(R.id.btAddNew).setOnClickListener {
            if (microInverterCountItems?.size == maxEntries) {
                showToast(requireActivity(), errorMessage, Toast.LENGTH_SHORT)
                return@setOnClickListener
            }
            microInverterCountItems?.add(
                    PVCount(
                        resources.getString(R.string.microinverter_iq6),
                        0,
                        getSpinnerAdapter()
                    )
            )
            microInverterCountItems?.run {
                // The new row is the last item, so its index is size - 1.
                microInverterAdapter.notifyItemInserted(this.size - 1)
            }
        }

        requireView().findViewById<Button>(R.id.btDone).setOnClickListener {

            Timber.i("PV oversubscription Compatibility Done")
            // Any row with count 0 blocks Done before the breaker size is checked.
            val isEmptyCountAvailable = microInverterCountItems?.any {
                it.count == 0
            }?: false
            if (isEmptyCountAvailable) {
                showToast(requireActivity(), getString(R.string.empty_pv_count_error), Toast.LENGTH_LONG)
                return@setOnClickListener
            }
            // showError returns true only when the breaker field is blank after trimming.
            if (showError(
                    requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                    requireView().findViewById(R.id.etBusbarRating),
                    false
                )
             )
                return@setOnClickListener // Breaker size is empty
            // The raw text is compared to "0" only; the field is then highlighted with error =
            // true.
            if (requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating).text.toString()  == "0") {
                showToast(context, getString(R.string.please_enter_positive_value), Toast.LENGTH_LONG)
                showError(
                    requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                    requireView().findViewById(R.id.etBusbarRating),
                    true
                )
                return@setOnClickListener
            }
            // Passing both checks clears the error highlight.
            showError(
                requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating),
                requireView().findViewById(R.id.etBusbarRating),
                false
            )

            // Rows of the same type are grouped and their counts summed. For example, two rows of
            // type A with counts 10 and 5 give microCountMap[A] = 15.
            val Items = microInverterCountItems?.groupBy { it.type }
            val microCountMap = HashMap<String, Int>()
            // The text is parsed as a float and truncated, so "32.7" gives 32. Text that does not
            // parse gives 0.
            val breakerRating = requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating).text?.toString()?.toFloatOrNull()?.toInt() ?: 0
            var totalAsize  = 0.0
            Items?.forEach { entry ->
                entry.value.sumOf { it.count }.let {
                    microCountMap[entry.key] = it
                }
                // Each type adds its Constants.microinverterACSize value times its count; a type
                // missing from that map adds 0.0.
                totalAsize += (Constants.microinverterACSize[entry.key] ?: 0.0) * (microCountMap[entry.key]?:0)
                Timber.i("Micro Type : - > " + entry.key +" count -> " + microCountMap[entry.key])
            }
            // Total AC size converted to amps at 240 V, with a 125% margin
            if (breakerRating < (totalAsize * 1000 / 240 * 1.25)) {
                // Example: a totalAsize of 5.0 needs 5.0 * 1000 / 240 * 1.25 ≈ 26.04, so a breaker
                // of 20 takes this branch and 30 takes the else branch. In both branches the
                // settings are saved locally before any dialog choice.
                system?.let {
                    val pcsData = PcsSettingData(
                        pvOversubscription = PcsSettingData.PvOversubscription(
                            false,
                            microCountMap,
                            breakerRating,
                            "pv_oversubscription"
                        ),
                        systemId = it.systemId.toString()
                    )
                    // The existing encharge and main panel settings are copied in, so saving PV
                    // data keeps them.
                    pcsSettingData?.enchargeOversubscription?.let { enchargeOversubscription ->
                        pcsData.enchargeOversubscription = enchargeOversubscription
                    }
                    pcsSettingData?.mainPanelCompatibility?.let { mainPanelCompatibility ->
                        pcsData.mainPanelCompatibility = mainPanelCompatibility
                    }
                    pcsDetailViewModel.createOrUpdateSystemLocally(pcsData, it.systemId)
                }
                val format = DecimalFormat("#.##")
                format.roundingMode = RoundingMode.CEILING
                val pvOversubscription = PcsSettingData.PvOversubscription(
                    false,
                    microCountMap,
                    breakerRating,
                    "pv_oversubscription"
                )
                // The two OversubscriptionDialogClickListener instances share the same
                // pvOversubscription and differ only in their int argument.
                Utility.displayConfirmation(
                    requireActivity(),
                    getString(R.string.pv_oversubscription_avoidance_dialog_updated),
                    OversubscriptionDialogClickListener(
                        0,
                        this, pvOversubscription
                    ),
                    OversubscriptionDialogClickListener(
                        1,
                        this, pvOversubscription
                    ), null, null, getString(R.string.cancel)
                )
            } else {
                system?.let {
                    val pcsData = PcsSettingData(
                        pvOversubscription = PcsSettingData.PvOversubscription(
                            false,
                            microCountMap,
                            breakerRating,
                            "pv_oversubscription"
                        ),
                        systemId = it.systemId.toString()
                    )
                    pcsSettingData?.enchargeOversubscription?.let { enchargeOversubscription ->
                        pcsData.enchargeOversubscription = enchargeOversubscription
                    }
                    pcsSettingData?.mainPanelCompatibility?.let { mainPanelCompatibility ->
                        pcsData.mainPanelCompatibility = mainPanelCompatibility
                    }
                    pcsDetailViewModel.createOrUpdateSystemLocally(pcsData, it.systemId)
                }
                val pvOversubscription = PcsSettingData.PvOversubscription(
                    false,
                    microCountMap,
                    breakerRating,
                    "pv_oversubscription"
                )
                // Here the only listener sends the compatible result with the system id, dismisses
                // the dialog and leaves the screen.
                Utility.displayConfirmation(
                    requireActivity(),
                    getString(R.string.pv_breaker_size_compatible),
                    { dialog, _ ->
                        pcsDetailViewModel.sendPvOversubscriptionCompatible(
                            pvOversubscription,
                            system?.systemId
                        )
                        dialog?.dismiss()
                        this.activity?.onBackPressed()
                    }, null, null, getString(R.string.ok), null, null, null, cancelable = true
                )
            }
        }
    }

    /**
     * Does nothing for a null context or an empty message; any Throwable from the toast is
     * printed, not rethrown.
     */
    private fun showToast(context: Context?, message: String?, duration: Int) {
        if (context != null) {
            try {
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(context, message, duration).show()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sets the error background when the field is blank or error is true, and the normal
     * background otherwise. With no context the background is not changed. The return value
     * reflects only blankness, so the error flag never makes it true.
     */
    private fun showError(view: View, editText: AppCompatEditText, error: Boolean): Boolean {
        val emptyField = editText.text.toString().trim().isEmpty()
        context?.let {
            if (emptyField || error) {
                view.background = ContextCompat.getDrawable(it, R.drawable.shape_edit_text_error)
                editText.requestFocus()
            } else {
                view.background =
                    ContextCompat.getDrawable(it, R.drawable.selector_login_edit_text)
            }
        }

        return emptyField
    }
}
