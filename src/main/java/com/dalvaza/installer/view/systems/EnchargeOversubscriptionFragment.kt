/*
 * Lets the installer enter an Encharge breaker size on the reused main-panel layout. It checks the
 * size against a threshold derived from the system's Encharge count, saves the new settings
 * locally through the activity-scoped PcsDetailViewModel, and confirms with a dialog.
 * onViewCreated obtains the view model and wires the views. onActivityCreated, which runs after
 * it, attaches ApiErrorAndLoadingObserver and StatusObserver to the view model's LiveData and
 * starts fetchEnvoyData. Both the prefilled value and the saved settings come from the system and
 * pcsSettingData fields, which this class only reads.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.PcsSettingData.EnchargeOversubscription
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.viewmodel.PcsDetailViewModel
import timber.log.Timber
import unnamed.AvoidanceDialogListener

class EnchargeOversubscriptionFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated; as a lateinit it throws if read earlier, which is why the
     * observers are attached in onActivityCreated.
     */
    lateinit var pcsDetailViewModel: PcsDetailViewModel
    var system: EnSystem? = null
    var pcsSettingData: PcsSettingData? = null

    companion object {
        const val TAG = "EnchargeOversubscriptionFragment"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(EnchargeOversubscriptionFragment::class.java.simpleName, "Encharge oversubscription Screen loaded")

        // Tied to viewLifecycleOwner, so the observers stop with the view and are added again if
        // the view is recreated.
        pcsDetailViewModel.apiError.observe(viewLifecycleOwner, ApiErrorAndLoadingObserver(0, this))
        pcsDetailViewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner, StatusObserver(0, this))
        pcsDetailViewModel.loading.observe(viewLifecycleOwner, ApiErrorAndLoadingObserver(1, this))

        // Pushed into the repository before the oversubscription flag is observed and data is
        // fetched; a null system leaves the repository value unchanged.
        system?.let {
            pcsDetailViewModel.repo.systemData.value = it
        }

        pcsDetailViewModel.isEnchargeOversubscriptionEnabled.observe(viewLifecycleOwner, StatusObserver(1, this))

        pcsDetailViewModel.fetchEnvoyData()

    }

    override fun onConnectivityChange(isConnected: Boolean) {
        // Refetches on every change, whether isConnected is true or false.
        pcsDetailViewModel?.fetchEnvoyData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? { // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_panel_compatibility, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so fragments of the same activity share this instance and its
        // LiveData values.
        pcsDetailViewModel = ViewModelProvider(requireActivity()).get(PcsDetailViewModel::class.java)
        val toolbar = requireView().findViewById<EnToolbar>(R.id.tbMainPanelCompatibility)
        toolbar.addHeaderTitles(getString(R.string.encharge_oversubscription))
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // The main-panel layout is reused: these rows, the inverter list and the help icon are
        // hidden, leaving the busbar rating field, which is relabelled as the breaker size.
        requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvBusbarRatingDesc).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvExportCurrentLimitHeading).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.help).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvSelectMicroInverter).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.btAddNew).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvSelectMicroInverterHeader).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.tvBusbarRating).text = getString(R.string.encharge_breaker_size_in_amps)



        pcsSettingData?.run {
            // Pre-fills the field only when the saved size is non-null, converting it with
            // toInt(); otherwise the field starts empty.
            enchargeOversubscription?.enchargeBreakerSize?.toInt()?.let {
                requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)?.setText(it.toString())
            }

        }

        requireView().findViewById<Button>(R.id.btDone).setOnClickListener {
            requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)?.text?.toString()?.run {
                Timber.i("Encharge Breaker Size is %s", this)
            }
            // With false, showError only styles the field; it returns true for empty trimmed text,
            // which ends the click after a toast.
            if(showError(requireView().findViewById(R.id.llBusbarRating), requireView().findViewById(R.id.etBusbarRating), false)) {
                val errorMessage = getString(R.string.please_enter_the_encharge_breaker_size)
                context?.let {
                    try {
                        if (!TextUtils.isEmpty(errorMessage))
                            Toast.makeText(it, errorMessage, Toast.LENGTH_LONG).show()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                return@setOnClickListener
            }
            // The exact text "0" is rejected as non-positive; isError true forces the error
            // styling, since the field is not empty.
            if(requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating).text.toString() == "0"){
                val errorMessage = getString(R.string.please_enter_positive_value)
                context?.let {
                    try {
                        if (!TextUtils.isEmpty(errorMessage))
                            Toast.makeText(it, errorMessage, Toast.LENGTH_LONG).show()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                showError(requireView().findViewById(R.id.llBusbarRating), requireView().findViewById(R.id.etBusbarRating), true)
                return@setOnClickListener
            }
            else {
                // Clears earlier error styling, since the text is non-empty here.
                showError(requireView().findViewById(R.id.llBusbarRating), requireView().findViewById(R.id.etBusbarRating), false)
            }

            // Example: 2 Encharges give enc = 2 × 1.28 × 1000 = 2560.0, and (2560 / 240) × 1.25 ≈
            // 13.33. So 13 takes the avoidance branch and 14 the compatible one. With no system or
            // Encharge list, enc is 0.0 and any positive size is compatible.
            val enc = system?.encharges?.size?.times(1.28)?.times(1000) ?: 0.0
            // Parsed with toInt(), so text that is not a valid Int throws NumberFormatException.
            val busbarRatingVal = requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating).text.toString().toInt()
            if (busbarRatingVal < (enc / 240) * 1.25) {
                // Build the updated settings and save them locally
                val newData = PcsSettingData(EnchargeOversubscription(false, busbarRatingVal, "encharge_oversubscription"),
                                             systemId = system?.systemId.toString())
                // Copies the existing main panel and PV settings into the new data so they are
                // kept; a null system makes systemId the text "null".
                pcsSettingData?.run {
                    mainPanelCompatibility?.let { newData.mainPanelCompatibility = it }
                    pvOversubscription?.let { newData.pvOversubscription = it }
                }
                // Saved locally before the dialog appears, whichever button is pressed later.
                pcsDetailViewModel.createOrUpdateSystemLocally(newData, system?.systemId)
                // Inside run, this is the new EnchargeOversubscription, so the fragment is passed
                // as this@EnchargeOversubscriptionFragment. The two AvoidanceDialogListener
                // instances, built with 0 and 1, are handed to displayConfirmation.
                EnchargeOversubscription(false, busbarRatingVal, "encharge_oversubscription").run {
                    Utility.displayConfirmation(requireActivity(), getString(R.string.encharge_oversubscription_avoidance_dialog),
                            AvoidanceDialogListener(0,this@EnchargeOversubscriptionFragment,this),
                            AvoidanceDialogListener(1,this@EnchargeOversubscriptionFragment,this),
                            negativeBtn = getString(R.string.cancel))
                }

                return@setOnClickListener
            } else {
                // Build the updated settings and save them locally
                val newData = PcsSettingData(EnchargeOversubscription(false, busbarRatingVal, "encharge_oversubscription"),
                                             systemId = system?.systemId.toString())
                pcsSettingData?.run {
                    mainPanelCompatibility?.let { newData.mainPanelCompatibility = it }
                    pvOversubscription?.let { newData.pvOversubscription = it }
                }
                // Same local save as the other branch, done before the single-button dialog.
                pcsDetailViewModel.createOrUpdateSystemLocally(newData, system?.systemId)
                EnchargeOversubscription(false, busbarRatingVal, "encharge_oversubscription").run {
                    // Only pressing OK sends the compatible setting for the system and then leaves
                    // the screen with a back press.
                    Utility.displayConfirmation(requireActivity(), getString(R.string.encharge_breaker_size_compatible),
                            DialogInterface.OnClickListener { dialog, _ ->

                        pcsDetailViewModel.sendEnchargeOversubscriptionCompatible(this, system?.systemId)
                        if (dialog != null)
                            dialog.dismiss()
                        activity?.onBackPressed()
                    },
                            null,
                            positiveBtn = getString(R.string.ok),
                            isSingleButton = true)
                }
            }
        }
    }

    /**
     * Sets the container's background to the error or normal drawable, and returns only whether
     * the trimmed text is empty. isError affects the styling alone. With no context the styling is
     * skipped, but the result is still returned.
     */
    private fun showError(view: View, editText: AppCompatEditText, isError: Boolean): Boolean {
        val isEmpty = editText.text.toString().trim().isEmpty()
        context?.let {
            if (isEmpty || isError) {
                view.background = ContextCompat.getDrawable(it, R.drawable.shape_edit_text_error)
                editText.requestFocus()
            } else
                view.background = ContextCompat.getDrawable(it, R.drawable.selector_login_edit_text)
        }
        return isEmpty
    }
}
