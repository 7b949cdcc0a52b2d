/*
 * Lets a user set up one dry contact for PV shedding or load shedding, and saves the result either
 * through sendObteRenDetailsToEnvoy or through saveObteRenToEnlighten. newInstance supplies the
 * config data, the system and the editing flag. onViewCreated uses them to work out the starting
 * shedding type, operation mode and load fields, creates the view model and its observers, and
 * then builds the screen through updateUi. Bottom sheets, the radio group, the manual switch and
 * the text watcher all write into the fragment's fields. On save, getObteRenObject combines those
 * fields with the view model's SOC and time values into one response item. The screen closes
 * through dismissScreen, either from the deviceUpdated observer or from the send callback.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.DialogSmartControlInfoBinding
import com.dalvaza.installer.databinding.FragmentObteRenSheddingConfigurationBinding
import com.dalvaza.installer.databinding.ViewObteRenLoadSheddingBinding
import com.dalvaza.installer.databinding.ViewObteRenPvSheddingBinding
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.ObteRenLoadControlIcon
import com.dalvaza.installer.model.data.ObteRenLoadControlIcons
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.ObteRenType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PvSheddingMicroInverterData
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.state.getDefaultLoadControlMode
import com.dalvaza.installer.model.data.state.getDefaultTimeScheduledMode
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.showHideViews
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import timber.log.Timber
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class ObteRenSheddingConfigurationFragment :
    EnvoyBaseFragment(),
    BottomOptionsSheet.BottomOptionsSelected<BottomOptionsSheet.OptionItem> {

    /**
     * Assigned directly by newInstance rather than read back from the arguments bundle. Every read
     * goes through a safe call, so a null value falls back to the defaults chosen in
     * onViewCreated.
     */
    private var configData: ObteRenConfigData? = null
    private var obteRenViewModel: ObteRenViewModel? = null
    /**
     * Decides which layout updateUi shows, whether save asks for a load name, and whether the text
     * watcher tracks typing. It starts as NONE, which hides both layouts, and stays NONE unless
     * the config or the shedding sheet changes it.
     */
    private var currentSheddingType: SheddingType = SheddingType.NONE
    /**
     * Follows etLoadName through the text watcher, but only while the type is LOAD. It is the
     * value passed to isLoadNameAlreadyPresent on save, while getObteRenObject reads the text
     * field directly.
     */
    private var loadName : String? = null
    /**
     * String key of the load icon. It comes from the config first, and the text watcher then
     * recomputes it from the typed name. updateLoadControlUI uses it to draw the icon, and the
     * icon sheet uses it to preselect an entry when currentLoadControl is null.
     */
    private var loadType: String? = null
    /**
     * The icon last picked in the sheet or matched from the typed name. When saving a LOAD item,
     * its stringKey takes priority over configData.loadType.
     */
    var currentLoadControl: ObteRenLoadControlIcon? = null
    private var system: EnSystem? = null
    lateinit var binding: FragmentObteRenSheddingConfigurationBinding
    /**
     * Holds the PV and LOAD entries for the shedding-type sheet. onViewCreated appends both
     * entries each time it runs.
     */
    private val optionItems = ArrayList<BottomOptionsSheet.OptionItem>()
    /**
     * Rows of the micro inverter list. The list is built only while it is empty, so the checked
     * states survive repeated updateUi calls.
     */
    private val data = ArrayList<PvSheddingMicroInverterData>()
    /**
     * When true, dismissScreen also pops the active tab's child back stack after going back.
     */
    private var isEditing: Boolean? = false
    /**
     * Serial numbers of the checked inverters. It is sent as microList in the PV branch of
     * getObteRenObject. Other classes can read it, but only this class can replace it.
     */
    var microsList : ArrayList<String>? = ArrayList()
        private set
    /**
     * The selected load control mode. The radio group listener and the manual switch listener
     * change it, and getObteRenObject maps it to actions and a mode.
     */
    var operationMode = ObteRenOperationMode.FORCE_ON
    /**
     * Initial state of cbHomeOwner when the load layout is filled. It is taken back from the
     * checkbox when the user switches to PV.
     */
    private var homeOwner : Boolean? = true
    /**
     * Passed unchanged into every getObteRenList call.
     */
    private val obteRenUtil = ObteRenUtils()
    /**
     * Every load icon enum value, filled in onViewCreated. Each time the icon picker opens, it
     * builds its options from this list.
     */
    private var loadControlIcons: ArrayList<ObteRenLoadControlIcons> = ArrayList()

    companion object {
        /**
         * Creates a new instance of [ObteRenSheddingConfigurationFragment] with the provided
         * [ObteRenConfigData] and [EnSystem] objects.
         *
         * @param data The configuration data for the dry contact.
         * @param system The system to which the dry contact is related.
         * @param isEditing are we editing the screen : Its used to handle backStack operation separately
         * @param disableSheddingSelection whether the shedding type field is locked
         * @return A new instance of [ObteRenSheddingConfigurationFragment].
         */
        fun newInstance(data: ObteRenConfigData?, system: EnSystem?, isEditing: Boolean?,disableSheddingSelection: Boolean = false): ObteRenSheddingConfigurationFragment {
            val fragment = ObteRenSheddingConfigurationFragment()

            val bundle = Bundle().apply {
                // Only the lock flag goes through the arguments bundle. The config, system and
                // editing flag are assigned as plain fields below.
                putBoolean("disableSheddingSelection", disableSheddingSelection)
            }
            fragment.arguments = bundle
            fragment.configData = data
            fragment.system = system
            fragment.isEditing = isEditing
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // binding is lateinit and assigned only here. Every other method that touches binding
        // assumes onCreateView has already run.
        binding = FragmentObteRenSheddingConfigurationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The refresh runs only when a system was supplied, and it runs on every resume, including
        // the first.
        system?.let {
            obteRenViewModel?.fetchEnvoyData(false, false, true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is created before any call that reads obteRenViewModel, because
        // initViewModel and updateUi both depend on it.
        obteRenViewModel = ViewModelProvider(this)[ObteRenViewModel::class.java]
        // A saved shedding type replaces the NONE default. A null config or a null type leaves
        // NONE in place.
        configData?.let {
            it.sheddingType?.let { shedding ->
                currentSheddingType = shedding
            }
        }
        // Resolution order is the saved mode, then the system default, then BASIC_MODE. For
        // example, with no config and a system whose default is null, the mode becomes BASIC_MODE.
        operationMode = configData?.operationMode
            ?: system?.getDefaultLoadControlMode(context)
            ?: ObteRenOperationMode.BASIC_MODE
        // fall back to the system default when the mode needs a battery or generator that is not present
        operationMode = if (system?.isSystemHasEncharge() != true && operationMode == ObteRenOperationMode.BATTERY) {
            system?.getDefaultLoadControlMode(context) ?: ObteRenOperationMode.BASIC_MODE
        } else if (system?.isGeneratorPresent(context) != true && operationMode == ObteRenOperationMode.GENERATOR) {
            system?.getDefaultLoadControlMode(context) ?: ObteRenOperationMode.BASIC_MODE
        } else {
            operationMode
        }
        // A missing load name becomes an empty string. initLoadControlUI treats that as empty and
        // disables save for LOAD until a name is typed or picked.
        loadName = configData?.loadName ?: ""
        loadType = configData?.loadType
        homeOwner = configData?.homeOwnerStatus ?: true
        // Filled before initLoadControlUI attaches the icon picker that reads this list.
        loadControlIcons = getObteRenLoadControlIcons()
        // Runs after operationMode is resolved, because initViewModel copies it into the view
        // model together with the SOC and time defaults.
        obteRenViewModel?.let {
            initViewModel(it)
        }
        updateNavigationBar(
            "${getString(R.string.configure)} ${getString(R.string.dry_contact)} ${configData?.name?.uppercase()}"
        )
        // updateUi reads the shedding type and, for LOAD, the load fields and operationMode
        // resolved above, so it must come after them.
        updateUi(binding)

        // The option names are SheddingType text values. onBottomOptionsSelected turns the chosen
        // name back into a type with fromValue.
        optionItems.add(
            BottomOptionsSheet.OptionItem(
                getString(R.string.pv_shedding),
                name = SheddingType.PV.text
            )
        )
        optionItems.add(
            BottomOptionsSheet.OptionItem(
                getString(R.string.load_shedding),
                name = SheddingType.LOAD.text
            )
        )

        // A missing bundle or a missing key counts as not locked.
        val disableSheddingSelection = arguments?.getBoolean("disableSheddingSelection") ?: false
        // When locked, the field is disabled and greyed and its drawable is removed. No click
        // listener is attached, so the sheet can never open.
        if(disableSheddingSelection) {
            binding.tilSheddingType.isEnabled = false
            binding.etSheddingType.isEnabled = false
            context?.let {context->
                binding.etSheddingType.setTextColor(ContextCompat.getColor(context, R.color.black_38))
            }
            binding.etSheddingType.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null )
        } else {
            binding.etSheddingType.setOnClickListener {
                // The sheet opens with the current type preselected, using its localized heading
                // as the label.
                val selectedItem = BottomOptionsSheet.OptionItem(
                    SheddingType.getHeading(requireContext(), currentSheddingType.text),
                    name = currentSheddingType.text
                )
                activity?.supportFragmentManager?.let { fragmentManager ->
                    DialogUtils.showBottomSheet(
                        fragmentManager,
                        getString(R.string.dry_contact_configuration),
                        selectedItem,
                        optionItems,
                        2,
                        this
                    )
                }
            }
        }

        // Attached once whatever the shedding type is. The listeners check currentSheddingType at
        // the moment each event happens.
        initLoadControlUI(binding.layoutLoadShedding)
        // Save order: the load name check (LOAD only), haptic feedback, the duplicate name check,
        // unlocking, logging, and finally the send path.
        binding.btSave.setOnClickListener { saveView ->
            if (currentSheddingType == SheddingType.LOAD) {
                // Only LOAD requires a name. A blank field stops here with a toast and no
                // feedback.
                val enteredName = binding.layoutLoadShedding.etLoadName.text?.toString()
                if (enteredName.isNullOrEmpty()) {
                    Utility.showToast(requireContext(), getString(R.string.input_load_name_to_continue))
                    return@setOnClickListener
                }
            }
            saveView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            // Checks the loadName field rather than the text box. For PV, it holds whatever was
            // last captured while switching away from LOAD.
            if (ObteRenUtils.isLoadNameAlreadyPresent(
                    requireActivity().application,
                    loadName,
                    system,
                    configData?.name
                )
            ) {
                Utility.showToast(requireContext(), getString(R.string.please_use_a_different_load_name))
            } else {
                // The contact is marked unlocked before getObteRenObject runs, so the saved
                // item carries isUnLocked = true.
                configData?.unLocked = true
                ActivationLogUtils.logObteRenEvent(
                    context,
                    "dry_contact_configuration_initiated",
                    obteRenViewModel?.getObteRenList(system, configData, obteRenUtil, getObteRenObject())
                )
                // A connected phone uses the Envoy path. A false or not-yet-set value uses
                // saveObteRenToEnlighten.
                if (obteRenViewModel?.isPhoneEnvoyConnected?.value == true) {
                    sendObteRenDetailsToEnvoy()
                } else {
                    saveObteRenToEnlighten()
                }
            }
        }
    }

    /**
     * Refreshes the envoy data when the connectivity changes.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Refreshes on every change, whatever isConnected and tag are.
        obteRenViewModel?.fetchEnvoyData(false, false, true)
    }

    /**
     * Wires the name watcher, the icon picker and the help button of the load layout.
     * onViewCreated calls it once, so the listeners are never added twice.
     */
    private fun initLoadControlUI(binding: ViewObteRenLoadSheddingBinding) {
        val thisBinding = binding
        // Sets the initial save state only for LOAD. For other types the button keeps its current
        // state until a listener changes it.
        if(currentSheddingType == SheddingType.LOAD) {
            this.binding.btSave.isEnabled = loadName?.isNotEmpty() == true
        }
            thisBinding.etLoadName.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Typing is tracked only in LOAD mode. In any other mode, every text change
                    // simply enables save.
                    if (currentSheddingType == SheddingType.LOAD) {
                        loadName = s?.toString()
                        // The typed name must equal an icon's localized text exactly to select
                        // that icon. Any other name falls back to OTHERS, both for loadType and
                        // for the icon drawn.
                        val currentIcon = context?.let { ctx ->
                            ObteRenLoadControlIcons.values().find { img -> img.getText(ctx) == loadName }
                        }
                        loadType = (currentIcon ?: ObteRenLoadControlIcons.OTHERS).stringKey

                        val currentIconOrDefault = currentIcon ?: ObteRenLoadControlIcons.OTHERS

                        val obteRenLoadControlIcon = ObteRenLoadControlIcon(
                            currentIconOrDefault.index,
                            currentIconOrDefault.getText(requireContext()),
                            currentIconOrDefault.getIcon(),
                            currentIconOrDefault.getIconSelected(),
                            currentIconOrDefault.stringKey
                        )

                        // Overwrites any earlier pick, so the final text decides which icon is
                        // saved.
                        currentLoadControl = obteRenLoadControlIcon

                        obteRenLoadControlIcon?.let { loadControl ->
                            thisBinding.etIcon.setCompoundDrawablesWithIntrinsicBounds(
                                loadControl.selectedIcon,
                                0,
                                R.drawable.ic_arrow_drop_down,
                                0
                            )
                        }

                        thisBinding.icon.hint = null
                        // A name of only spaces disables save. For example, "  " trims to empty.
                        this@ObteRenSheddingConfigurationFragment.binding.btSave.isEnabled =
                            s?.toString()?.trim()?.isNotEmpty() == true
                    } else {
                        this@ObteRenSheddingConfigurationFragment.binding.btSave.isEnabled = true
                    }
                }
            })

        // The option list is rebuilt from loadControlIcons on each click, using the localized text
        // for each icon.
        thisBinding.etIcon.setOnClickListener {
            AnalyticsUtil.getInstance().logEvent(context, "dry_contact_load_control", null)
            val loadControls = ArrayList<ObteRenLoadControlIcon>()
            for (icons in loadControlIcons) {
                loadControls.add(
                    ObteRenLoadControlIcon(
                        icons.index,
                        icons.getText(requireContext()),
                        icons.getIcon(),
                        icons.getIconSelected(),
                        icons.stringKey
                    )
                )
            }
            if (loadControls.isNotEmpty()) {
                // Preselects currentLoadControl first, then the icon matching loadType. If neither
                // resolves, nothing is preselected.
                val selectedLoadControl = currentLoadControl ?: loadType?.let { type ->
                    ObteRenLoadControlIcons.getObteRenLoadControlIconsFromStringKey(type)?.let { icons ->
                        ObteRenLoadControlIcon(
                            icons.index,
                            icons.getText(requireContext()),
                            icons.getIcon(),
                            icons.getIconSelected(),
                            icons.stringKey
                        )
                    }
                }
                // Selections come back to the anonymous listener below, not to
                // onBottomOptionsSelected.
                activity?.supportFragmentManager?.let { fragmentManager ->
                    DialogUtils.showBottomSheet(
                        fragmentManager,
                        getString(R.string.select_load),
                        selectedLoadControl,
                        loadControls,
                        22,
                        object : BottomOptionsSheet.BottomOptionsSelected<ObteRenLoadControlIcon> {
                            override fun onBottomOptionsSelected(
                                requestType: Int,
                                option: ObteRenLoadControlIcon?,
                                position: Int
                            ) {
                                // A null selection leaves everything unchanged.
                                option?.let { selectedLoad ->
                                    currentLoadControl = selectedLoad
                                    thisBinding.etIcon.setCompoundDrawablesWithIntrinsicBounds(
                                        selectedLoad.selectedIcon,
                                        0,
                                        R.drawable.ic_arrow_drop_down,
                                        0
                                    )
                                    thisBinding.icon.hint = null
                                    // setText fires the text watcher. In LOAD mode it matches the
                                    // icon text back to the same icon, so currentLoadControl and
                                    // loadType stay consistent with the pick.
                                    thisBinding.etLoadName.setText(selectedLoad.name)
                                    // Copies the picked name into loadName and enables save only
                                    // when that name is not blank.
                                    this@ObteRenSheddingConfigurationFragment.binding.updateLoadControlNameRelatedFields()
                                }
                            }
                        }
                    )
                }
            }
        }

        thisBinding.ivSmartControlHelp.setOnClickListener { helpView ->
            helpView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            showSmartControlHelp()
        }
    }

    /**
     * Fills the load layout from the fragment's fields. updateUi calls it each time the LOAD
     * layout is shown.
     */
    private fun updateLoadControlUI(binding: ViewObteRenLoadSheddingBinding) {
        // The local copy lets the compiler smart-cast the mutable property to non-null inside the
        // branch.
        val loadType = loadType
        if(loadType != null) {
            binding.etIcon.setCompoundDrawablesWithIntrinsicBounds(
                ObteRenLoadControlIcons.getSelectedImageFromStringKey(loadType ?: ""),
                0,
                R.drawable.ic_arrow_drop_down,
                0
            )
            binding.icon.hint = null
        }

        // Drawn after the loadType icon, so a picked icon wins over the one derived from the key.
        currentLoadControl?.let { loadControl ->
            binding.etIcon.setCompoundDrawablesWithIntrinsicBounds(
                loadControl.selectedIcon,
                0,
                R.drawable.ic_arrow_drop_down,
                0
            )
            binding.icon.hint = null
        }

        // setText fires the text watcher. In LOAD mode that recomputes loadType and
        // currentLoadControl from this name.
        binding.etLoadName.setText(loadName)

        binding.cbHomeOwner.isChecked = homeOwner ?: true

        // Outside BATTERY mode, this replaces any SOC that initViewModel took from the config with
        // the pair shown.
        if(operationMode != ObteRenOperationMode.BATTERY) {
            // default battery state of charge limits
            obteRenViewModel?.setSoc(30, 40)
        }

        // The radio listener is attached after this call, so on the first run the initial check
        // inside initLoadControlModes does not go through it.
        initLoadControlModes(binding)

        binding.rgOperationMode.setOnCheckedChangeListener { _, checkedId ->
            binding.rgOperationMode.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            // Dims the previous mode's row before operationMode is reassigned, then highlights the
            // new row.
            highlightOrDisableOption(false, getRadioButton(binding, operationMode), getTextViews(binding, operationMode))
            operationMode = when(checkedId) {
                R.id.rb_operation_mode_scheduled -> ObteRenOperationMode.ESSENTIAL
                // The single advanced button stands for BATTERY when the system has Encharge, and
                // for GENERATOR otherwise.
                R.id.rb_operation_mode_advanced -> {
                    if(system?.isSystemHasEncharge() == true) {
                        ObteRenOperationMode.BATTERY
                    } else {
                        ObteRenOperationMode.GENERATOR
                    }
                }
                R.id.rb_operation_mode_manual -> ObteRenOperationMode.FORCE_ON
                R.id.rb_operation_mode_basic -> ObteRenOperationMode.BASIC_MODE
                else -> {
                    operationMode
                }
            }
            highlightOrDisableOption(true, getRadioButton(binding, operationMode), getTextViews(binding, operationMode))
            updateLoadControlModes(binding, operationMode)
        }
    }

    /**
     * Returns the detail text views for a mode. The manual row has one view; the other rows have
     * two, on-grid then off-grid. BATTERY and GENERATOR share the advanced row.
     */
    private fun getTextViews(binding: ViewObteRenLoadSheddingBinding, operationMode: ObteRenOperationMode) = when(operationMode) {
        ObteRenOperationMode.ESSENTIAL -> arrayListOf(
            binding.clScheduledModeDetails.tvModeDetailsOnGrid,
            binding.clScheduledModeDetails.tvModeDetailsOffGrid
        )

        ObteRenOperationMode.BATTERY,  ObteRenOperationMode.GENERATOR -> arrayListOf(
            binding.clAdvancedModeDetails.tvModeDetailsOnGrid,
            binding.clAdvancedModeDetails.tvModeDetailsOffGrid
        )

        ObteRenOperationMode.FORCE_ON, ObteRenOperationMode.FORCE_OFF -> arrayListOf(
            binding.tvManualModeDetails
        )

        ObteRenOperationMode.BASIC_MODE -> arrayListOf(
            binding.clBasicModeDetails.tvModeDetailsOnGrid,
            binding.clBasicModeDetails.tvModeDetailsOffGrid
        )
    }

    /**
     * Six modes map onto four buttons: BATTERY with GENERATOR, and FORCE_ON with FORCE_OFF, each
     * share a button.
     */
    private fun getRadioButton(binding: ViewObteRenLoadSheddingBinding, operationMode: ObteRenOperationMode) = when(operationMode) {
        ObteRenOperationMode.ESSENTIAL -> binding.rbOperationModeScheduled
        ObteRenOperationMode.BATTERY, ObteRenOperationMode.GENERATOR -> binding.rbOperationModeAdvanced
        ObteRenOperationMode.FORCE_ON, ObteRenOperationMode.FORCE_OFF -> binding.rbOperationModeManual
        ObteRenOperationMode.BASIC_MODE -> binding.rbOperationModeBasic
    }

    /**
     * Highlighted means orange button text and full alpha on the details. Not highlighted means
     * primary text color and alpha 0.7. Without a context, nothing changes.
     */
    private fun highlightOrDisableOption(highlight: Boolean, radioButton: RadioButton, textViews: ArrayList<AppCompatTextView>) {
        context?.let {
            val textColor = ContextCompat.getColor(
                it,
                if(highlight) {
                    R.color.dusty_orange
                } else {
                    R.color.text_color_primary
                }
            )
            radioButton.setTextColor(textColor)
            textViews.forEach {textView ->
                textView.alpha = if(highlight) 1f else 0.7f
            }
        }
    }

    /**
     * Hides all three mode controls, then shows only the one matching the mode. BASIC_MODE ends
     * with none shown.
     */
    private fun updateLoadControlModes(binding: ViewObteRenLoadSheddingBinding, operationMode: ObteRenOperationMode) {
        showHideViews(arrayListOf<View>(
            binding.btnAdvancedEdit,
            binding.btnScheduledEdit,
            binding.switchManualMode
        ), false)

        when(operationMode) {
            ObteRenOperationMode.ESSENTIAL -> {
                binding.btnScheduledEdit.visibility = View.VISIBLE
            }
            ObteRenOperationMode.BATTERY, ObteRenOperationMode.GENERATOR-> {
                binding.btnAdvancedEdit.visibility = View.VISIBLE
            }
            ObteRenOperationMode.FORCE_ON, ObteRenOperationMode.FORCE_OFF -> {
                binding.switchManualMode.visibility = View.VISIBLE
                // Setting isChecked fires the switch listener from initLoadControlModes, which
                // writes back the same FORCE_ON or FORCE_OFF value.
                binding.switchManualMode.isChecked = operationMode == ObteRenOperationMode.FORCE_ON
            }
            else -> {}
        }
        updateModeDetails(binding, operationMode)
    }

    /**
     * Index 0 gets the on-grid text. Index 1 gets the off-grid text built from the view model's
     * time and SOC. The manual row has no index 1, so it gets only the on-grid text.
     */
    internal fun updateModeDetails(binding: ViewObteRenLoadSheddingBinding, operationMode: ObteRenOperationMode) {
        val textViews = getTextViews(binding, operationMode)
        textViews.getOrNull(0)?.let { textView ->
            textView.text =
                ObteRenUtils.getOnGridText(operationMode, context, resources)
        }
        textViews.getOrNull(1)?.let { textView ->
            textView.text =
                ObteRenUtils.getOffGridText(
                    operationMode,
                    context,
                    obteRenViewModel?.time?.value,
                    obteRenViewModel?.soc?.value,
                    resources,
                    false
                )
        }
    }

    /**
     * Fills the detail text of every available mode and shows or hides the scheduled and advanced
     * rows. It then dims each collected mode and finally checks and highlights the current one.
     */
    private fun initLoadControlModes(binding: ViewObteRenLoadSheddingBinding) {
        val operationModes = arrayListOf<ObteRenOperationMode>()
        operationModes.add(ObteRenOperationMode.BASIC_MODE)
        updateModeDetails(binding, ObteRenOperationMode.BASIC_MODE)

        // FORCE_OFF fills the manual row's text because FORCE_ON and FORCE_OFF share
        // tvManualModeDetails.
        ObteRenOperationMode.FORCE_OFF.let { operationMode ->
            operationModes.add(operationMode)
            updateModeDetails(binding, operationMode)
        }

        // The switch only toggles between FORCE_ON and FORCE_OFF. It does not touch the radio
        // group.
        binding.switchManualMode.setOnCheckedChangeListener { _, isChecked ->
            operationMode = if(isChecked) ObteRenOperationMode.FORCE_ON else ObteRenOperationMode.FORCE_OFF
        }

        // A null view model counts as hidden.
        val isScheduledModeVisible = obteRenViewModel?.getScheduleModeVisibility(context, system) ?: false
        binding.apply {
            showHideViews(arrayListOf<View>(
                rbOperationModeScheduled,
                clScheduledModeDetails.root,
                btnScheduledEdit
            ), isScheduledModeVisible)

            if(isScheduledModeVisible) {
                btnScheduledEdit.setOnClickListener {
                    showBottomDialogLoadControl(childFragmentManager)
                }

                ObteRenOperationMode.ESSENTIAL.let { operationMode ->
                    updateModeDetails(binding, operationMode)
                    operationModes.add(operationMode)
                }
            }
        }

        // The advanced row appears when either a battery or a generator is present.
        val isAdvancedModeVisible = system?.isSystemHasEncharge() == true || system?.isGeneratorPresent(context) == true
        binding.apply {
            showHideViews(arrayListOf<View>(
                rbOperationModeAdvanced,
                clAdvancedModeDetails.root,
                btnAdvancedEdit
            ), isAdvancedModeVisible)

            if(isAdvancedModeVisible) {
                btnAdvancedEdit.setOnClickListener {
                    showBottomDialogLoadControl(childFragmentManager)
                }

                // Fills the advanced text for the one mode available, preferring BATTERY.
                updateModeDetails(binding,
                    if(system?.isSystemHasEncharge() == true) {
                        ObteRenOperationMode.BATTERY
                    } else {
                        ObteRenOperationMode.GENERATOR
                    }
                )
                // Adding BATTERY is enough to dim the advanced row, because getRadioButton and
                // getTextViews map GENERATOR to the same views.
                operationModes.add(ObteRenOperationMode.BATTERY)
            }
        }

        operationModes.forEach {operationMode ->
            highlightOrDisableOption(false, getRadioButton(binding, operationMode), getTextViews(binding, operationMode))
        }

        // Checks the button of the current mode after all rows are dimmed, then highlights that
        // row.
        getRadioButton(binding, operationMode).isChecked = true
        updateLoadControlModes(binding, operationMode)
        highlightOrDisableOption(true, getRadioButton(binding, operationMode), getTextViews(binding, operationMode))
    }

    /**
     * Shows a bottom sheet dialog for selecting the load control mode.
     *
     * @param fragmentManager The fragment manager to handle fragment transactions.
     */
    private fun showBottomDialogLoadControl(fragmentManager: FragmentManager) {
        // Both the scheduled and the advanced edit buttons open this same dialog, which receives
        // the current operationMode.
        val bottomSheet =
            BottomLoadControlModeFragment(system, operationMode, this)
        bottomSheet.show(fragmentManager, "BottomLoadControlModeFragment")
    }

    /**
     * Displays a dialog with smart control information.
     */
    private fun showSmartControlHelp() {
        val dialogView: DialogSmartControlInfoBinding = DialogSmartControlInfoBinding.inflate(
            layoutInflater
        )
        dialogView.tvSmartControlInfoHeading.text =
            getString(R.string.load_control_smart_control)
        dialogView.tvSmartControlDescription.text =
            getString(R.string.load_control_smart_control_info_description)
        dialogView.tvSmartControlLink.text =
            Utility.getHtmlSpan(getString(R.string.load_control_smart_control_info_link))
        dialogView.tvSmartControlLink.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://help.example/en-us/support/faq/what-smart-control-and-what-are-different-modes-smart-control")
                )
            )
        }
        // Not cancelable, so the dialog closes only through the OK button.
        AlertDialog.Builder(requireContext())
            .setView(dialogView.root)
            .setCancelable(false)
            .setPositiveButton(R.string.ok_got_it) { dialog, _ ->
                dialog.dismiss()
            }
            .show()

        ActivationLogUtils.logInfoPopupEvent(
            context,
            getString(R.string.load_control_smart_control),
            getString(R.string.load_control_smart_control_info_description)
        )
    }

    /**
     * Sets the initial values of the view model and observes its data.
     */
    private fun initViewModel(obteRenViewModel: ObteRenViewModel) {
        // The view model gets the system before the envoy list and the defaults are set.
        system?.let {
            obteRenViewModel.updateSystemData(it)
        }
        system?.let { system ->
            system.envoys?.let { envoys ->
                obteRenViewModel.setEnvoysList(envoys)
            }
        }

        obteRenViewModel.let { obteRenViewModel ->
            obteRenViewModel.setOperationMode(operationMode)
            // Each SOC bound falls back on its own, to 30 and 40.
            obteRenViewModel.setSoc(configData?.socLow ?: 30, configData?.socHigh ?: 40)
            // default schedule from 09:00 to 16:00, in seconds of the day
            val defaultTime = system?.getDefaultTimeScheduledMode() ?: Pair(32400, 57600)
            // Each time bound falls back on its own. For example, a config with startTime null and
            // endTime 60000 gives the default start and an end of 60000.
            obteRenViewModel.setTime(configData?.startTime ?: defaultTime.first, configData?.endTime ?: defaultTime.second)
        }

        // A non-null list replaces the list in both SiteDataManager and the system, refreshes the
        // view model and closes the screen. A null list only hides the loading dialog.
        obteRenViewModel.deviceUpdated.observe(viewLifecycleOwner) { dryContacts ->
            Timber.i("Dismiss dialogs after device updated")
            DialogUtils.showDialog(requireActivity(), false)
            if (dryContacts != null) {
                SiteDataManager.getInstance().obteRen = dryContacts
                system?.obteRen = SiteDataManager.getInstance().obteRen
                system?.let {
                    this.obteRenViewModel?.updateSystemData(it)
                }
                dismissScreen()
            }
        }
        // An empty error string shows nothing.
        obteRenViewModel.networkError.observe(viewLifecycleOwner) { error ->
            if (error.isNotEmpty()) {
                Utility.showToast(requireActivity(), error, Toast.LENGTH_LONG)
            }
        }
        // When the Solrovo is ready, its firmware version is checked, which decides whether
        // sendObteRenDetailsToEnvoy pushes the config to the Envoy.
        obteRenViewModel.isSolrovoReady.observe(viewLifecycleOwner) { isReady ->
            if (isReady) {
                obteRenViewModel.checkSolrovoLatestVersion()
            } else {
                obteRenViewModel.setObteRenLoading()
            }
        }
        // Attached on the view lifecycle, so the observers stop when the view is destroyed.
        setConnectivityAndLoadingObservers(obteRenViewModel)
        setBottomSheetCollectors()
    }

    /**
     * Each collector runs in its own coroutine, so they collect side by side. In a single
     * coroutine, a collector would only start after the one before it returned.
     */
    private fun setBottomSheetCollectors() {
        obteRenViewModel?.let { viewModel ->
            viewLifecycleOwner.lifecycleScope.launch {
                // Collection runs while the view is at least STARTED. It is cancelled on stop and
                // starts again on the next start.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    collectSelectedMode(viewModel, this@ObteRenSheddingConfigurationFragment)
                }
            }
            viewLifecycleOwner.lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    collectSoc(viewModel, this@ObteRenSheddingConfigurationFragment)
                }
            }
            viewLifecycleOwner.lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    collectTime(viewModel, this@ObteRenSheddingConfigurationFragment)
                }
            }
        }
    }

    private fun setConnectivityAndLoadingObservers(obteRenViewModel: ObteRenViewModel) {
        // A non-null message shows the loading dialog with that text, and null hides it.
        obteRenViewModel.obteRenLoading.observe(viewLifecycleOwner) { message ->
            DialogUtils.showDialog(activity, message != null, message)
        }
        // Every connection update hides dialogs and sets the ribbon. A null value shows as
        // disconnected.
        obteRenViewModel.isPhoneEnvoyConnected.observe(
            viewLifecycleOwner
        ) { isConnected ->
            Timber.i("Dismiss dialogs after phone connected to AP mode, connection state %s", isConnected)
            DialogUtils.showDialog(requireActivity(), false)
            Timber.i("phone to envoy connection %s", isConnected.toString())
            binding.connectionRibbonView.updateStatus(isConnected == true)
        }
    }

    /**
     * Updates the UI elements of the given binding.
     *
     * @param binding The binding to update.
     */
    private fun updateUi(binding: FragmentObteRenSheddingConfigurationBinding) {
        // The field shows the localized heading, while the type itself stays in
        // currentSheddingType.
        binding.etSheddingType.setText(SheddingType.getHeading(requireActivity(),currentSheddingType.text))
        binding.etContactor.setText(configData?.contactor)

        // Shows at most one layout. NONE hides both, and only the visible layout is refreshed.
        when (currentSheddingType) {
            SheddingType.NONE -> {
                binding.layoutPvShedding.root.visibility = View.GONE
                binding.layoutLoadShedding.root.visibility = View.GONE
            }
            SheddingType.PV -> {
                binding.layoutPvShedding.root.visibility = View.VISIBLE
                binding.layoutLoadShedding.root.visibility = View.GONE
                updatePVControlUI(binding.layoutPvShedding)
            }
            SheddingType.LOAD -> {
                binding.layoutPvShedding.root.visibility = View.GONE
                binding.layoutLoadShedding.root.visibility = View.VISIBLE
                updateLoadControlUI(binding.layoutLoadShedding)
            }
            else -> {}
        }
    }

    /**
     * Updates the PV Control UI with the provided binding.
     *
     * @param binding The binding for the PV shedding layout.
     */
    private fun updatePVControlUI(binding: ViewObteRenPvSheddingBinding) {
        // The list is built from the system's inverters only once. Inverters already in the
        // config's microList start checked and are seeded into microsList.
        binding.rvMicroInverterList.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        if (data.isEmpty()) {
            system?.inverters?.let { inverters ->
                for (inverter in inverters) {
                    var isSelected = false
                    if (configData?.microList?.contains(inverter.serialNumber) == true) {
                        isSelected = true
                        microsList?.add(inverter.serialNumber)
                    }
                    data.add(PvSheddingMicroInverterData(inverter.serialNumber, isSelected))
                }
            }
        }

        binding.rvMicroInverterList.adapter =
            PvSheddingMicroInverterAdapter(data, object : MicroInverterSelectionHandler {
                override fun onSelected(position: Int, isChecked: Boolean) {
                    if (isChecked) {
                        // Checking adds the serial to microsList and unchecking removes it. The
                        // row state is then updated and rebound.
                        microsList?.add(data[position].serialNumber.toString())
                    } else {
                        microsList?.remove(data[position].serialNumber.toString())
                    }
                    data[position].isSelected = isChecked
                    binding.rvMicroInverterList.adapter?.notifyItemChanged(position)
                }
            })
        // A new adapter is set on every call, so the whole list is refreshed.
        binding.rvMicroInverterList?.adapter?.notifyDataSetChanged()
    }

    /**
     * Updates the navigation bar title and subtitle.
     *
     * @param title The title to set.
     * @param subTitle The subtitle to set (optional).
     */
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        with(binding.tbObteRenConfig) {
            addHeaderTitles(title, subTitle)
            setNavigationIcon(R.drawable.ic_back)
            // Back navigation goes through the activity's back handling.
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Updates the load name and the save button from the selected load control.
     */
    fun FragmentObteRenSheddingConfigurationBinding.updateLoadControlNameRelatedFields() {
        // An extension on the fragment binding so btSave can be reached directly. LOAD needs a
        // non-blank picked name; any other type always enables save.
        if (currentSheddingType == SheddingType.LOAD) {
            loadName = currentLoadControl?.name
            btSave.isEnabled = currentLoadControl?.name?.trim()?.isNotEmpty() == true
        } else {
            btSave.isEnabled = true
        }
    }

    /**
     * Updates the details based on the selected bottom option.
     *
     * @param requestType The request code for the bottom options.
     * @param option The selected bottom option.
     * @param position The position of the selected option.
     */
    override fun onBottomOptionsSelected(
        requestType: Int,
        option: BottomOptionsSheet.OptionItem?,
        position: Int
    ) {
        // Choosing the type already selected does nothing.
        option?.let {
            if (currentSheddingType.text != option.name) {
                currentSheddingType = SheddingType.fromValue(it.name)
                // Switching to PV enables save and captures the load name and home owner state.
                // Switching back to LOAD later lets updateLoadControlUI restore those values into
                // the fields.
                if (currentSheddingType == SheddingType.PV) {
                    this@ObteRenSheddingConfigurationFragment.binding.btSave.isEnabled = true

                    //load related fields
                    this@ObteRenSheddingConfigurationFragment.loadName = this@ObteRenSheddingConfigurationFragment.binding.layoutLoadShedding.etLoadName.text?.toString()
                    this@ObteRenSheddingConfigurationFragment.homeOwner  = this@ObteRenSheddingConfigurationFragment.binding.layoutLoadShedding.cbHomeOwner.isChecked
                }

                // Shows the layout for the new type. For LOAD, this refills the load fields and
                // the mode rows.
                updateUi(this@ObteRenSheddingConfigurationFragment.binding)
            }
        }
    }

    /**
     * Copies every enum value in declaration order.
     */
    private fun getObteRenLoadControlIcons(): ArrayList<ObteRenLoadControlIcons> {
        val loadControlIcons = ArrayList<ObteRenLoadControlIcons>()
        for (loadControl in ObteRenLoadControlIcons.values()) {
            loadControlIcons.add(loadControl)
        }
        return loadControlIcons
    }

    /**
     * Builds the item to save from the current UI and view model. The actions come from a triple
     * unpacked in the order battery, load, generator.
     */
    private fun getObteRenObject(): ObteRenConfigDataResponse.ObteRenConfigDataResponseItem {
        val controlType = ObteRenType.fromValue(configData?.name)
        val obteRenActionTriple = ObteRenUtils.getObteRenAction(currentSheddingType,controlType,operationMode)
        val (batteryControlAction, loadControlAction, generatorAction) = obteRenActionTriple
        val drMode = ObteRenUtils.getMode(operationMode)
        val drContactContactor = ObteRenUtils.getObteRenContactor(
            controlType,
            requireContext(),
            true
        )

        // configuring dry contact object for storing locally
       return if(binding.etSheddingType.text.toString() == SheddingType.getHeading(requireActivity(),SheddingType.LOAD.text)) {
           ObteRenConfigDataResponse.ObteRenConfigDataResponseItem(
            contactor = drContactContactor,
            name = configData?.name,
            generatorAction = generatorAction.text,
            batteryControlAction = batteryControlAction.text,
            homeOwnerStatus = binding.layoutLoadShedding.cbHomeOwner.isChecked,
            loadName = binding.layoutLoadShedding.etLoadName.text.toString().trim(),
            loadType = currentLoadControl?.stringKey ?: configData?.loadType,
            loadControlAction = loadControlAction.text,
            microList = null,
            sheddingType = SheddingType.LOAD.text,
            operationMode = drMode,
            socLow = obteRenViewModel?.soc?.value?.first,
            socHigh = obteRenViewModel?.soc?.value?.second,
            isUnLocked = configData?.unLocked,
            startTime = obteRenViewModel?.time?.value?.first ?: configData?.startTime,
            endTime = obteRenViewModel?.time?.value?.second ?: configData?.endTime
        )
       } else {
           ObteRenConfigDataResponse.ObteRenConfigDataResponseItem(
               contactor = drContactContactor,
               name = configData?.name,
               generatorAction = generatorAction.text,
               batteryControlAction = batteryControlAction.text,
               homeOwnerStatus = null,
               loadName = null,
               loadType = null,
               loadControlAction = loadControlAction.text,
               microList = microsList,
               sheddingType = SheddingType.PV.text,
               operationMode = drMode,
               socLow = obteRenViewModel?.soc?.value?.first,
               socHigh = obteRenViewModel?.soc?.value?.second,
               isUnLocked = configData?.unLocked,
               startTime = obteRenViewModel?.time?.value?.first ?: configData?.startTime,
               endTime = obteRenViewModel?.time?.value?.second ?: configData?.endTime
           )
       }
    }

    /**
     * Hides the loading dialog, then hands the list to the view model wrapped in a response that
     * carries the system id.
     */
    private fun saveObteRenDetailsLocally(dryContacts: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>) {
        Timber.i("Dismissing Dialog before saving Dry Contact locally")
        DialogUtils.showDialog(requireActivity(), false)
        obteRenViewModel?.createOrUpdateObteRenLocally(
            requireActivity(),
            ObteRenConfigDataResponse(
                system?.systemId.toString(),
                false,
                true,
                false,
                dryContacts
            ),
            false
        )
    }

    /**
     * Shows loading, then sends the full list built around the new item. A null list skips the
     * send.
     */
    private fun saveObteRenToEnlighten() {
        DialogUtils.showDialog(requireActivity(), true, getString(R.string.loading))
        obteRenViewModel?.let { obteRenModel ->
            val obteRenList = obteRenModel.getObteRenList(
                system, configData, obteRenUtil, getObteRenObject()
            )
            obteRenList?.let {
                obteRenViewModel?.sendObteRenConfigData(
                    system?.systemId, it
                )
            }
        }
    }

    /**
     * Builds the item once for the Envoy send and again inside getObteRenList for the list.
     */
    private fun sendObteRenDetailsToEnvoy() {
        DialogUtils.showDialog(requireActivity(), true, getString(R.string.loading))
        val obteRenObject = getObteRenObject()
        obteRenViewModel?.let {  obteRenViewModel ->
            val obteRenList = obteRenViewModel.getObteRenList(
                system, configData, obteRenUtil, getObteRenObject()
            )
            // The list is stored in the system and in SiteDataManager before any send, so the new
            // values apply whether or not the send succeeds.
            system?.obteRen = obteRenList
            SiteDataManager.getInstance().obteRen = obteRenList
            // The config is pushed to the Envoy only when the Solrovo is ready and on its latest
            // version. Otherwise it is saved locally only.
            val isForEnVoy: Boolean = obteRenViewModel.isSolrovoReady.value == true &&
                    obteRenViewModel.isSolrovoLatestVersion.value == true

            if (isForEnVoy) {
                // Success and failure both save locally and close the screen. Only failure shows a
                // toast, and only success logs the update.
                obteRenViewModel.sendObteRenConfigToEnvoy(requireActivity(),obteRenObject) { isSuccess, _ ->
                    saveObteRenDetailsLocally(obteRenList)
                    if (isSuccess) {
                        ActivationLogUtils.logObteRenEvent(
                            context,
                            "dry_contact_configuration_updated_to_envoy",
                            obteRenList
                        )
                        dismissScreen()
                    } else {
                        Utility.showToast(
                            requireActivity(),
                            getString(R.string.there_was_an_error_while_sending_dry_contact_to_envoy),
                            Toast.LENGTH_LONG
                        )
                        dismissScreen()
                    }
                }
            } else {
                // local saving
                saveObteRenDetailsLocally(obteRenList)
                dismissScreen()
            }
        }
    }

    /**
     * Hides the dialog, asks MainActivity to refresh its list, then goes back. In editing mode it
     * also pops the active tab's child back stack.
     */
    private fun dismissScreen() {
        Timber.i("Dismissing Dry Contact Configuration Screen")
        DialogUtils.showDialog(requireActivity(), false)
        (activity as? MainActivity)?.refreshObteRenScreen()
        activity?.onBackPressed()
        if (isEditing == true){
            ((activity) as MainActivity).activeTab.fragment.childFragmentManager.popBackStackImmediate()
        }
    }
}
