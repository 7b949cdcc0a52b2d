/*
 * Runs the export-limiting screen, where the user picks between two ways of sizing the limit. The
 * NEC mode shows the busbar and service-breaker rating fields. The continuous-current mode shows
 * the export-current-limit field and its help icon. The fragment shares an activity-scoped
 * PcsDetailViewModel and refills the form from pcsSettingData, and later from the model's
 * pcsSetting stream. CheckBoxChangeListener and MainPanelCompatibilityClickListener call back into
 * its public methods. The view model is obtained in onViewCreated, so every later callback relies
 * on that having run first.
 */
package com.dalvaza.installer.view.systems

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.MainPanelAvoidanceData
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.viewmodel.PcsDetailViewModel
import timber.log.Timber

class MainPanelCompatibilityFragment : BaseFragment() {
    /**
     * Accessing this before onViewCreated assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var pcsDetailViewModel: PcsDetailViewModel
    /**
     * Whatever is assigned here before the view is created fills the form once in onViewCreated. A
     * null value gives the default NEC state.
     */
    var pcsSettingData: PcsSettingData? = null
    /**
     * Supplies the systemId for saves and sends, and is published to the repository when the
     * activity is created. When it is null, a null id is passed on.
     */
    var system: EnSystem? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pcs_export_limit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to the activity means every fragment in the same activity gets the same instance
        // and the same data.
        pcsDetailViewModel = ViewModelProvider(requireActivity()).get(PcsDetailViewModel::class.java)
        val toolbar = requireView().findViewById<EnToolbar>(R.id.tbMainPanelCompatibility)
        toolbar.apply {
            addHeaderTitles(getString(R.string.pcs_export_limiting))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        // The form is filled before the checkbox listeners are attached, so these first
        // programmatic checks do not trigger CheckBoxChangeListener.
        updateUi(pcsSettingData)
        requireView().findViewById<AppCompatImageView>(R.id.tvHeadingHelp)
            .setOnClickListener(MainPanelCompatibilityClickListener(0, this))
        requireView()
            .findViewById<AppCompatImageView>(R.id.help)
            .setOnClickListener(MainPanelCompatibilityClickListener(1, this))
        // The ordinals match the branches in CheckBoxChangeListener: 0 for the NEC box and 1 for
        // the continuous-current box.
        requireView().findViewById<AppCompatCheckBox>(R.id.cbNec).setOnCheckedChangeListener(CheckBoxChangeListener(0, this))
        requireView().findViewById<AppCompatCheckBox>(R.id.cbContinuousCurrent).setOnCheckedChangeListener(CheckBoxChangeListener(1, this))
        requireView().findViewById<Button>(R.id.btDone).setOnClickListener(MainPanelCompatibilityClickListener(2, this))

    }

    /**
     * The dialog cannot be dismissed by back or outside taps. Its only button sends the given data
     * with the system id and then leaves the screen.
     */
    fun showDialog(message: String, pcsSettingData: MainPanelAvoidanceData) {
        AlertDialog.Builder(context)
            .setMessage(
                message
            )
            .setPositiveButton(
                R.string.ok_got_it,
                DialogInterface.OnClickListener { dialog, _ ->
                    pcsDetailViewModel.sendMainPanelCompatible(pcsSettingData, system?.systemId)
                    activity?.onBackPressed()
                })
            .setCancelable(false)
            .show()
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * Envoy data is refetched on every connectivity change, whether the connection came up or went
     * down.
     */
    override fun onConnectivityChange(isInternetActive: Boolean) {
        if (pcsDetailViewModel != null) {
            system?.envoys
            pcsDetailViewModel.fetchEnvoyData()
        }
        if (pcsDetailViewModel != null) {
            system?.envoys
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(MainPanelCompatibilityFragment::class.java.simpleName, "Main Panel Compatibility Screen loaded")
        // The error stream and the loading stream share one observer class, told apart by ordinals
        // 0 and 1.
        pcsDetailViewModel.apiError.observe(viewLifecycleOwner, MainPanelCompatibilityStateObserver<String>(0, this))
        pcsDetailViewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner, Observer { isInternetActive ->
            val tvRibbonView = requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView)
            // The ribbon is visible only when the system has at least one envoy. With no system or
            // an empty list it is hidden.
            tvRibbonView.visibility = if ((system?.envoys != null) && (system?.envoys?.size ?: 0 > 0)) {
                updateEnvoyStatusRibbon(tvRibbonView, isInternetActive == true)
                View.VISIBLE
            } else View.GONE
            updateEnvoyStatusRibbon(
                tvRibbonView,
                isInternetActive
            )
        })
        pcsDetailViewModel.loading.observe(viewLifecycleOwner, MainPanelCompatibilityStateObserver<String>(1, this))
        // Null emissions are ignored, so the form keeps its last values.
        pcsDetailViewModel.pcsSetting.observe(viewLifecycleOwner, Observer { list ->
            if (list != null) {
                updateUi(list)
            }
        })
        // The current system is written into the repository's systemData before the envoy fetch
        // starts.
        system?.let {
            pcsDetailViewModel.repo.systemData.value = it
        }

        system?.envoys
        pcsDetailViewModel.fetchEnvoyData()

        system?.envoys
    }

    /**
     * Once the checkbox listeners are attached, each isChecked change made here also runs
     * CheckBoxChangeListener. That listener sets the partner box to the same value this method
     * sets, so the final state stays consistent.
     */
    fun updateUi(pcsSettingData: PcsSettingData?) {

        requireView().findViewById<Button>(R.id.btDone).text =
            getString(R.string.enable_export_limiting)

        // Only a missing settings object or a null enabled flag takes the default branch. Both
        // true and false fall through to the else branch and fill the form.
        when (pcsSettingData?.mainPanelCompatibility?.enabled) {
            null -> {
                requireView().findViewById<AppCompatCheckBox>(R.id.cbNec).isChecked = true
                requireView().findViewById<AppCompatCheckBox>(R.id.cbContinuousCurrent).isChecked =
                    false
                showNecUi(true)
            }
            else -> {
                pcsSettingData?.mainPanelCompatibility?.let {
                    // The mode is chosen by the stored limit. A limit of 40 selects continuous
                    // current, while 0 or null selects NEC.
                    if ((it.controlledExportCurrentLimit ?: 0) > 0) {
                        requireView().findViewById<AppCompatCheckBox>(R.id.cbContinuousCurrent).isChecked =
                            true
                        requireView().findViewById<AppCompatCheckBox>(R.id.cbNec).isChecked = false
                        showPcsContinuousCurrentUi(true)
                    } else {
                        requireView().findViewById<AppCompatCheckBox>(R.id.cbContinuousCurrent).isChecked =
                            false
                        requireView().findViewById<AppCompatCheckBox>(R.id.cbNec).isChecked = true
                        showNecUi(true)
                    }

                    // All three fields are filled whichever mode is shown, with null values
                    // written as empty text.
                    requireView().findViewById<AppCompatEditText>(R.id.etBusbarRating)
                        ?.setText(it.mainLoadPanelBuster?.toString() ?: "")
                    requireView().findViewById<AppCompatEditText>(R.id.etServiceBreakerRating)
                        ?.setText(it.mainServiceBreakerRating?.toString() ?: "")
                    requireView().findViewById<AppCompatEditText>(R.id.etExportCurrentLimit)
                        ?.setText(it.controlledExportCurrentLimit?.toString() ?: "")
                }
            }
        }
    }

    /**
     * The settings are saved locally under the current system id.
     */
    fun updateDatabase(pcsSettingData: PcsSettingData) {
        pcsDetailViewModel.createOrUpdateSystemLocally(
                pcsSettingData,
                system?.systemId
        )
    }

    /**
     * The text is parsed through Float and then truncated toward zero. For example, "12.9" gives
     * 12 and "-3.7" gives -3. Null, empty or non-numeric text gives 0.
     */
    fun getIntValue(string: String?): Int {
        return when {
            string.isNullOrEmpty() -> 0
            else -> {
                string.toFloatOrNull()?.toInt() ?: 0
    }
        }
    }

    /**
     * Passing false delegates to showPcsContinuousCurrentUi(true), whose true branch never calls
     * back, so the two methods cannot recurse endlessly.
     */
    fun showNecUi(isShowNecUi: Boolean) {
        if (isShowNecUi) {
            requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit).visibility =
                View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.help).visibility = View.GONE
        } else {
            showPcsContinuousCurrentUi(true)
            requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating).visibility =
                View.GONE
        }
    }

    /**
     * Passing false shows the NEC rating rows through showNecUi(true) and then hides the
     * export-limit row and the help icon.
     */
    fun showPcsContinuousCurrentUi(isShowContinuousCurrent: Boolean) {
        if (isShowContinuousCurrent) {
            requireView().findViewById<ConstraintLayout>(R.id.llBusbarRating).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.llServiceBreakerRating).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.help).visibility = View.VISIBLE
        } else {
            showNecUi(true)
            requireView().findViewById<ConstraintLayout>(R.id.llExportCurrentLimit).visibility =
                View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.help).visibility = View.GONE
        }
    }

    /**
     * The method returns whether the trimmed text is empty, separately from any highlighting. For
     * example, "  " returns true. The isClearProvision flag overrides everything else and resets
     * the normal background.
     */
    fun showError(
        containerView: View,
        editText: AppCompatEditText,
        isHardError: Boolean = false,
        isClearProvision: Boolean = false
    ): Boolean {
        val isEmptyString = editText.text.toString().trim().isEmpty()
        // Without an attached context no background changes, but the emptiness result is still
        // returned.
        context?.let { cxt ->
            when {
                isClearProvision -> {
                    containerView.background =
                            ContextCompat.getDrawable(cxt, R.drawable.selector_login_edit_text)
                }
                    else -> {
                        // An empty field or a hard error paints the error background and moves
                        // focus to the field. Otherwise the normal background is restored.
                        if (isEmptyString || isHardError) {
                    containerView.background =
                            ContextCompat.getDrawable(cxt, R.drawable.shape_edit_text_error)
                    editText.requestFocus()
                } else {
                    containerView.background =
                            ContextCompat.getDrawable(cxt, R.drawable.selector_login_edit_text)
                }
            }
        }
        }
        return isEmptyString
    }

}
