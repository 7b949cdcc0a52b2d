/*
 * Edits the shedding settings of one ObteRen channel: either PV shedding with a chosen set of
 * micro-inverter serials, or load shedding with a load name, home-owner flag, operation mode and
 * battery SoC range. newInstance supplies the channel and site, and onViewCreated copies the
 * channel's stored values into fields, attaches listeners and lets updateUi and
 * updateLoadControlUI show the matching layout. The fields currentSheddingType, operationMode,
 * socLow, socHigh, loadName and microsList hold the state that the listeners change. On save,
 * ActionClickListener builds the item with getObteRenObject and merges it into a four-channel list
 * with getObteRenList, then either sends it directly and stores it locally, or passes it to
 * sendObteRenConfigData. The observers registered in onActivityCreated drive the shared progress
 * dialog, toasts, the connection ribbon and leaving the screen once deviceUpdated delivers a list.
 */
package com.dalvaza.installer.view.systems


import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenAction
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse.ObteRenConfigDataResponseItem
import com.dalvaza.installer.model.data.ObteRenMode
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.ObteRenType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.PvSheddingMicroInverterData
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.getDryContacts
import com.dalvaza.installer.utils.CallCompleteListener
import com.dalvaza.installer.utils.ObteRenUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.MicroInverterSelectionHandler
import com.dalvaza.installer.view.adapter.PvSheddingMicroInverterAdapter
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.ObteRenViewModel
import okhttp3.ResponseBody
import timber.log.Timber
import java.util.ArrayList

/**
 * Implements BottomOptionsSheet.BottomOptionsSelected so that the shedding-type sheet opened by
 * ActionClickListener kind 0 reports the chosen option back through onBottomOptionsSelected.
 */
class ObteRenSheddingConfigurationFragment : EnvoyBaseFragment(), BottomOptionsSheet.BottomOptionsSelected {
    /**
     * Created in onViewCreated and null before it; every use is null-safe, so calls made earlier
     * do nothing.
     */
    private var obteRenViewModel: ObteRenViewModel? = null
    /**
     * The channel being edited. Its name selects the ObteRenType and the contactor label, and its
     * stored values seed the fields in onViewCreated.
     */
    private var configData: ObteRenConfigData? = null
    /**
     * The site whose obteRen list getObteRenList and the deviceUpdated observer overwrite.
     */
    private var system: EnSystem? = null
    /**
     * Starts as NONE and is replaced from configData and by the bottom sheet. It decides which
     * layout updateUi shows and which actions getObteRenObject picks.
     */
    private var currentSheddingType = SheddingType.NONE
    /**
     * Filled with the PV and LOAD entries in onViewCreated and handed to every bottom sheet that
     * kind 0 opens.
     */
    private val optionItems = ArrayList<BottomOptionsSheet.OptionItem>()
    /**
     * Rows for the micro-inverter list, built only while the list is empty, so switching away from
     * PV and back keeps each row's selected flag.
     */
    private val data = ArrayList<PvSheddingMicroInverterData>()
    /**
     * When true, leaving the screen also pops the HOME tab's child back stack.
     */
    private var isEditing: Boolean? = false
    /**
     * Serials sent as microList in the PV-shaped item. They are seeded from configData.microList
     * while the rows are built and then changed by the adapter callback.
     */
    private var microsList = ArrayList<String>()
    /**
     * Defaults to an empty string when the channel has none. It is updated by the text watcher
     * only while LOAD is active and captured again when switching to PV, so updateUi can restore
     * it on a return to LOAD.
     */
    private var loadName: String? = null
    private var homeOwner: Boolean? = false
    /**
     * The mode the UI shows. getObteRenObject does not read this field; it reads the radio group
     * and the switch.
     */
    private var operationMode = ObteRenOperationMode.SMART_CONTROL_DISABLED
    /**
     * socLow and socHigh default to 30 and 70, and updateLoadControlUI resets them to these values
     * whenever operationMode is not BATTERY.
     */
    private var socLow = 30
    private var socHigh = 70

    companion object {
        /**
         * Passes the three values by assigning fields directly; nothing is put into the fragment's
         * arguments.
         */
        fun newInstance(configData: ObteRenConfigData?, system: EnSystem?, isEditing: Boolean?): ObteRenSheddingConfigurationFragment {
            val fragment = ObteRenSheddingConfigurationFragment()
            fragment.configData = configData
            fragment.system = system
            fragment.isEditing = isEditing
            return fragment
        }
    }

    /**
     * Runs on every visibility change, whether shown or hidden, and refetches only once a system
     * has been set. Before onViewCreated the view model is still null, so nothing is fetched.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (system != null) {
            obteRenViewModel?.fetchEnvoyData(false, false)
        }
    }

    /**
     * Builds the item for this channel from the current widgets, so it needs the view to exist
     * (requireView throws otherwise). For example, with the switch on and rbOperationMode3
     * checked, the mode is BATTERY and the item's mode becomes the SOC text.
     */
    fun getObteRenObject(): ObteRenConfigDataResponseItem {
        val radioGroup = requireView().findViewById<RadioGroup>(R.id.rgOperationMode)
        var mode = when (radioGroup.checkedRadioButtonId) {
            R.id.rbOperationMode1 -> ObteRenOperationMode.BASIC_MODE
            R.id.rbOperationMode2 -> ObteRenOperationMode.GENERATOR
            R.id.rbOperationMode3 -> ObteRenOperationMode.BATTERY
            else -> ObteRenOperationMode.SMART_CONTROL_DISABLED
        }

        // The radio group keeps its last checked button even while hidden, so a switch that is off
        // or missing overrides whatever button is checked.
        val smartControl = requireView().findViewById<SwitchCompat>(R.id.switchSmartControl)
        if (smartControl == null || !smartControl.isChecked) {
            mode = ObteRenOperationMode.SMART_CONTROL_DISABLED
        }
        // Uses plain let rather than ?.let, so fromValue also receives null when configData is
        // null.
        val obteRen = configData?.name.let { ObteRenType.fromValue(it) }
        // PV shedding always sends SHED for gen and ctProfile and APPLY for softGridState. NONE
        // sends APPLY for all three. Only LOAD asks ObteRenUtils, per contact and mode.
        val gen = when (currentSheddingType) {
            SheddingType.PV -> ObteRenAction.SHED
            SheddingType.LOAD -> ObteRenUtils.getAction(obteRen, mode, ObteRenUtils.GEN_ACTION)
            SheddingType.NONE -> ObteRenAction.APPLY
        }
        val softGridState = when (currentSheddingType) {
            SheddingType.PV -> ObteRenAction.APPLY
            SheddingType.LOAD -> ObteRenUtils.getAction(obteRen, mode, ObteRenUtils.GRID_ACTIONS)
            SheddingType.NONE -> ObteRenAction.APPLY
        }
        val ctProfile = when (currentSheddingType) {
            SheddingType.PV -> ObteRenAction.SHED
            SheddingType.LOAD -> ObteRenUtils.getAction(obteRen, mode, ObteRenUtils.MICRO_GRID_ACTIONS)
            SheddingType.NONE -> ObteRenAction.APPLY
        }

        // Only BATTERY maps to the SOC text; every other mode, including SMART_CONTROL_DISABLED,
        // sends the MANUAL text.
        val modes = if(mode == ObteRenOperationMode.BATTERY){
            ObteRenMode.SOC.text
        }else{
            ObteRenMode.MANUAL.text
        }
        // Reads the slider itself rather than the socLow and socHigh fields; 70 and 30 are used
        // only when the slider or its value is missing.
        val high = requireView().findViewById<CrystalRangeSeekbar>(R.id.sbBatterySoc)?.selectedMaxValue?.toInt() ?: 70
        val low = requireView().findViewById<CrystalRangeSeekbar>(R.id.sbBatterySoc)?.selectedMinValue?.toInt() ?: 30
        // NC1 and NC2 give the normally-closed label, and NO1 and NO2 give the normally-open
        // label. Any other or null type falls back to normally_open_text.
        val contactor = when (obteRen) {
            ObteRenType.NC1 -> requireContext().getString(R.string.normally_closed)
            ObteRenType.NC2 -> requireContext().getString(R.string.normally_closed)
            ObteRenType.NO1 -> requireContext().getString(R.string.normally_open)
            ObteRenType.NO2 -> requireContext().getString(R.string.normally_open)
            else -> requireContext().getString(R.string.normally_open_text)
        }
        // The payload shape follows the text shown in etSheddingType, not currentSheddingType.
        val sheddingType = requireView().findViewById<CustomEditText>(R.id.etSheddingType).text.toString()
        // Only the LOAD heading yields the load item with name, home-owner flag, mode and SoC
        // bounds. Any other heading, including the one shown for NONE, yields the second item with
        // microList and the PV sheddingType text.
        return if (sheddingType == SheddingType.getHeading(requireActivity(), SheddingType.LOAD.text)) ObteRenConfigDataResponseItem(
                contactor = contactor,
                obteRen = configData?.name,
                genState = gen.text,
                softGridState = softGridState.text,
                isHomeOwner = requireView().findViewById<View>(R.id.layoutLoadShedding)?.findViewById<AppCompatCheckBox>(R.id.cbHomeOwner)?.isChecked,
                loadName = requireView().findViewById<View>(R.id.layoutLoadShedding)?.findViewById<AppCompatEditText>(R.id.etLoadName)?.text.toString().trim(),
                ctProfile = ctProfile.text,
                mode = modes,
                socLow = low,
                socHigh = high,
                sheddingType = SheddingType.LOAD.text
        ) else ObteRenConfigDataResponseItem(
                contactor = contactor,
                obteRen = configData?.name,
                genState = gen.text,
                softGridState = softGridState.text,
                ctProfile = ctProfile.text,
                microList = microsList,
                sheddingType = SheddingType.PV.text
        )
    }

    /**
     * Returns a list that covers all four channel names and also stores it in system.obteRen. It
     * calls getObteRenObject, so it reads the widgets too.
     */
    fun getObteRenList(): ArrayList<ObteRenConfigDataResponseItem> {
        // check for the already configured dry contact data and add in the list

        val list: ArrayList<ObteRenConfigDataResponseItem> = if (configData?.name != null && system?.obteRen != null)
            // Starts from what getDryContacts returns for this name and the site's current list;
            // without a name or list it starts empty.
            getDryContacts(configData?.name!!, system?.obteRen!!)
        else ArrayList()
        // The item for this channel is appended after the existing ones.
        list.add(getObteRenObject())
        //ensure the array list contains all channels - if not, add new channel
        var nc1Found = false
        var nc2Found = false
        var no1Found = false
        var no2Found = false
        // Channel names are lowercased before they are compared with each type's text. For
        // example, if the starting list holds only an NC1 entry and this channel is NO1, nc1Found
        // and no1Found become true, so empty NC2 and NO2 entries are appended, giving four items.
        for (obteRen in list) {
            if (obteRen.obteRen?.lowercase() == ObteRenType.NC1.text) nc1Found = true
            if (obteRen.obteRen?.lowercase() == ObteRenType.NC2.text) nc2Found = true
            if (obteRen.obteRen?.lowercase() == ObteRenType.NO1.text) no1Found = true
            if (obteRen.obteRen?.lowercase() == ObteRenType.NO2.text) no2Found = true
        }

        // Each missing channel gets a placeholder, so the result never lacks one of the four
        // names; names already present are not added twice by this step.
        if (!nc1Found) addEmptyObteRen(list, ObteRenType.NC1.text)
        if (!nc2Found) addEmptyObteRen(list, ObteRenType.NC2.text)
        if (!no1Found) addEmptyObteRen(list, ObteRenType.NO1.text)
        if (!no2Found) addEmptyObteRen(list, ObteRenType.NO2.text)

        // update the system's dry contact list
        system?.obteRen = list
        return list
    }

    /**
     * Appends to the given list in place. Arguments follow the constructor's positional order: the
     * name is second, the tenth is "none" and all the others are null.
     */
    fun addEmptyObteRen(list: ArrayList<ObteRenConfigDataResponseItem>, name: String?) {
        val emptyObteRen = ObteRenConfigDataResponseItem(
                null, name, null, null, null, null, null, null, null, "none", null, null, null, null
        )
        list.add(emptyObteRen)
    }

    /**
     * Refetches with the default arguments on every change, whether the connection came up or went
     * down.
     */
    override fun onConnectivityChange(isConnected: Boolean) {
        obteRenViewModel?.fetchEnvoyData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dry_contact_shedding_configuration, container, false)
    }


    /**
     * The order matters. The view model comes first because later steps use it, and updateUi runs
     * before the text watcher is attached, so its setText of the stored load name does not fire
     * the watcher.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        obteRenViewModel = ViewModelProvider(this).get(ObteRenViewModel::class.java)

        // A null sheddingType leaves the NONE default in place.
        configData?.sheddingType?.let { currentSheddingType = it }
        operationMode = configData?.operationMode ?: ObteRenOperationMode.SMART_CONTROL_DISABLED
        socLow = configData?.socLow ?: 30
        socHigh = configData?.socHigh ?: 70
        // Defaulting to an empty string makes the save-button check below false for a LOAD channel
        // with no stored name.
        loadName = configData?.loadName ?: ""
        homeOwner = configData?.homeOwnerStatus ?: false
        // Pushes the site and its envoys into the repository LiveData so the view model sees this
        // site before any fetch.
        system?.let {
            obteRenViewModel?.repo?.systemData?.value = it
        }
        system?.envoys?.let {
            obteRenViewModel?.obteRenRepo?.envoys?.value = it
        }

        // Two resource strings and the uppercased channel name, joined with spaces; with no
        // configData the name part is the text "null".
        val title = getString(R.string.configure) + " " + getString(R.string.dry_contact) + " " + configData?.name?.uppercase()
        requireView().findViewById<EnToolbar>(R.id.tbObteRenConfig)?.apply {
            addHeaderTitles(title, null)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        updateUi()
        // Each option's name carries the SheddingType text, which onBottomOptionsSelected compares
        // with the current type and converts with fromValue.
        optionItems.add(BottomOptionsSheet.OptionItem(getString(R.string.pv_shedding), null, SheddingType.PV.text, 2))
        optionItems.add(BottomOptionsSheet.OptionItem(getString(R.string.load_shedding), null, SheddingType.LOAD.text, 2))
        requireView().findViewById<CustomEditText>(R.id.etSheddingType)?.setOnClickListener(ActionClickListener(this, 0))

        // Only LOAD starts with save disabled when there is no name; for other types the button
        // keeps its layout state.
        if (currentSheddingType == SheddingType.LOAD) {
            requireView().findViewById<Button>(R.id.btSave)?.isEnabled = loadName?.isNotEmpty() == true
        }
        requireView().findViewById<View>(R.id.layoutLoadShedding)?.findViewById<AppCompatEditText>(R.id.etLoadName)?.addTextChangedListener(object : TextWatcher {

            // In LOAD, the raw text is stored, but save is enabled only for a non-blank trimmed
            // value. For example, "   " is kept as loadName yet disables save, and getLoadNameText
            // then falls back to the default load label. Outside LOAD, any edit re-enables save.
            override fun afterTextChanged(p0: Editable?) {
                if (currentSheddingType == SheddingType.LOAD) {
                    loadName = p0?.toString()
                    requireView().findViewById<Button>(R.id.btSave)?.apply {
                        isEnabled = p0?.toString()?.trim()?.isNotEmpty() == true
                    }

                    // The mode descriptions embed the load name, so they are rebuilt on each edit.
                    requireView().findViewById<AppCompatTextView>(R.id.tvBasicModeDetails)?.text = getString(R.string.load_control_basic_mode_details, getLoadNameText())
                    requireView().findViewById<AppCompatTextView>(R.id.tvGeneratorModeDetails)?.text = getString(R.string.load_control_generator_mode_details, getLoadNameText())
                    setBatteryLayoutText()
                } else requireView().findViewById<Button>(R.id.btSave)?.isEnabled = true
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        //Battery SoC Range Slider
        requireView().findViewById<CrystalRangeSeekbar>(R.id.sbBatterySoc)?.setOnRangeSeekbarChangeListener { minValue, maxValue ->
            socLow = minValue.toInt()
            // The slider writes into the fields that setBatteryLayoutText formats, so the battery
            // texts follow the thumbs as they move.
            socHigh = maxValue.toInt()
            setBatteryLayoutText()
        }

        //Smart Control Availability Switch
        requireView().findViewById<SwitchCompat>(R.id.switchSmartControl)?.setOnCheckedChangeListener { _, isChecked ->
            requireView().findViewById<SwitchCompat>(R.id.switchSmartControl)?.performHapticFeedback(3)
            // Turning the switch on while in LOAD shows the mode buttons and promotes a disabled
            // mode to BASIC_MODE. Any other change, including turning it on outside LOAD, asks for
            // confirmation first.
            if (isChecked && currentSheddingType == SheddingType.LOAD) {
                requireView().findViewById<SwitchCompat>(R.id.switchSmartControl)?.text = getString(R.string.enabled)
                requireView().findViewById<View>(R.id.layoutLoadShedding)?.findViewById<RadioGroup>(R.id.rgOperationMode)?.visibility = View.VISIBLE
                if (operationMode == ObteRenOperationMode.SMART_CONTROL_DISABLED) operationMode = ObteRenOperationMode.BASIC_MODE
                updateLoadControlUI()
            } else {
                // The switch is already off when this branch runs, so setting it false in the
                // second callback does not re-enter the listener. Re-checking it in the first
                // callback does re-enter, and for LOAD it goes through the enabled branch.
                Utility.displayConfirmation(requireActivity(), getString(R.string.load_control_disable_smart_control_description), { requireView().findViewById<SwitchCompat>(R.id.switchSmartControl)?.isChecked = true }, {
                    requireView().findViewById<SwitchCompat>(R.id.switchSmartControl)?.isChecked = false
                    operationMode = ObteRenOperationMode.SMART_CONTROL_DISABLED
                    requireView().findViewById<SwitchCompat>(R.id.switchSmartControl)?.text = getString(R.string.disabled)
                    updateLoadControlUI()
                }, getString(R.string.load_control_disable_smart_control), getString(R.string.yes), getString(R.string.no))
            }
        }
        // Setting isChecked here runs the listener attached above, so this must come after that
        // listener is in place.
        if (operationMode != ObteRenOperationMode.SMART_CONTROL_DISABLED) {
            requireView().findViewById<SwitchCompat>(R.id.switchSmartControl)?.text = getString(R.string.enabled)
            requireView().findViewById<SwitchCompat>(R.id.switchSmartControl)?.isChecked = true
        }
        // Attaches the help dialog to its icon.
        SmartControlHelpIcon()
        //send data to envoy and save in database for future reference
        requireView().findViewById<Button>(R.id.btSave)?.setOnClickListener(ActionClickListener(this, 1))
    }

    /**
     * Only attaches a click listener; the dialog is inflated again on each tap.
     */
    private fun SmartControlHelpIcon() {

        //Smart Control Help Dialog
        requireView().findViewById<AppCompatImageView>(R.id.ivSmartControlHelp)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                v?.performHapticFeedback(3)
                val dialogView = layoutInflater.inflate(R.layout.dialog_smart_control_info, null)
                dialogView.findViewById<TextView>(R.id.tvSmartControlInfoHeading).text = getString(R.string.load_control_smart_control)
                dialogView.findViewById<TextView>(R.id.tvSmartControlDescription).text = getString(R.string.load_control_smart_control_info_description)
                val description = getString(R.string.load_control_smart_control_info_link)
                // Html.fromHtml with a mode flag exists only from API 24, so older releases use
                // the single-argument form.
                dialogView.findViewById<TextView>(R.id.tvSmartControlLink).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(description)
                }
                dialogView.findViewById<AppCompatTextView>(R.id.tvSmartControlLink).setOnClickListener {
                    // The link view opens a fixed help page through an ACTION_VIEW intent, so
                    // whatever the device resolves for that URI handles it.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/en-us/support/faq/what-smart-control-and-what-are-different-modes-smart-control")))
                }
                // Not cancelable, so only the positive button closes it.
                AlertDialog.Builder(requireContext()).setView(dialogView).setCancelable(false).setPositiveButton(R.string.ok_got_it) { dialog, _ -> dialog.dismiss() }.show()
            }

        })
    }

    /**
     * Formats from the socLow and socHigh fields, not the slider. For example, 30 and 70 become
     * the arguments "30%" and "70%".
     */
    fun setBatteryLayoutText() {
        requireView().findViewById<AppCompatTextView>(R.id.tvBatteryModeDetails)?.text = getString(R.string.load_control_battery_mode_details, getLoadNameText(), "$socLow%")
        requireView().findViewById<AppCompatTextView>(R.id.tvBatteryModeInfo)?.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(getString(R.string.load_control_battery_mode_details_between, "$socLow%", getLoadNameText(), "$socHigh%"), Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(getString(R.string.load_control_battery_mode_details_between, "$socLow%", getLoadNameText(), "$socHigh%"))
        }
    }

    /**
     * Checks the trimmed text but returns it untrimmed, so " Pump " is returned as is, while blank
     * text gives load_control_load. The lookup starts from the root view, not from
     * layoutLoadShedding.
     */
    fun getLoadNameText(): String {
        return if (requireView().findViewById<AppCompatEditText>(R.id.etLoadName)?.text.toString().trim().isNotEmpty()) requireView().findViewById<AppCompatEditText>(R.id.etLoadName)?.text?.toString() ?: getString(R.string.load_control_load)
        else getString(R.string.load_control_load)
    }

    /**
     * Called from onViewCreated and after each new sheet choice. It sets the heading and contactor
     * fields and then shows the layout for currentSheddingType.
     */
    fun updateUi() {

        requireView().findViewById<CustomEditText>(R.id.etSheddingType)?.setText(SheddingType.getHeading(requireActivity(), currentSheddingType.text))
        requireView().findViewById<CustomEditText>(R.id.etContactor)?.setText(configData?.contactor)
        when (currentSheddingType) {
            // NONE hides both layouts.
            SheddingType.NONE -> {
                requireView().findViewById<View>(R.id.layoutLoadShedding).visibility = View.GONE
                requireView().findViewById<View>(R.id.layoutPvShedding).visibility = View.GONE
            }
            SheddingType.PV -> {
                requireView().findViewById<View>(R.id.layoutLoadShedding).visibility = View.GONE
                requireView().findViewById<View>(R.id.layoutPvShedding).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.layoutPvShedding)?.findViewById<RecyclerView>(R.id.rvMicroInverterList)?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

                // Rows and the selected serials are built together, only once, so microsList and
                // the row flags start in agreement.
                if (data.isEmpty()) {
                    system?.inverters?.forEach { inverter ->
                        val isMicroIncluded = if (configData?.microList?.contains(inverter.serialNumber) == true) {
                            // A serial is pre-selected only when configData.microList contains it.
                            microsList.add(inverter.serialNumber)
                            true
                        } else false
                        data.add(PvSheddingMicroInverterData(inverter.serialNumber, isMicroIncluded))
                    }
                }
                // A new adapter is created each time PV is shown, but it wraps the same data list,
                // so selections persist.
                requireView().findViewById<View>(R.id.layoutPvShedding)?.findViewById<RecyclerView>(R.id.rvMicroInverterList)?.adapter = PvSheddingMicroInverterAdapter(data, object : MicroInverterSelectionHandler {
                    override fun onSelected(position: Int, isChecked: Boolean) {
                        // Keeps microsList, the row flag and the visible row in step for each
                        // toggle.
                        if (isChecked) this@ObteRenSheddingConfigurationFragment.microsList.add(data[position].serialNumber.toString())
                        else this@ObteRenSheddingConfigurationFragment.microsList.remove(data[position].serialNumber.toString())
                        data[position].selected = isChecked
                        requireView().findViewById<View>(R.id.layoutPvShedding)?.findViewById<RecyclerView>(R.id.rvMicroInverterList)?.adapter?.notifyItemChanged(position)
                    }

                })
                requireView().findViewById<View>(R.id.layoutPvShedding)?.findViewById<RecyclerView>(R.id.rvMicroInverterList)?.adapter?.notifyDataSetChanged()
            }
            // LOAD restores the captured name and home-owner flag before updateLoadControlUI
            // rebuilds the mode section.
            SheddingType.LOAD -> {
                requireView().findViewById<View>(R.id.layoutLoadShedding)?.findViewById<AppCompatEditText>(R.id.etLoadName)?.setText(loadName)
                requireView().findViewById<View>(R.id.layoutLoadShedding)?.findViewById<AppCompatCheckBox>(R.id.cbHomeOwner)?.isChecked = homeOwner ?: false
                updateLoadControlUI()
            }
        }
    }

    /**
     * Shows the load layout and hides the PV one. It then hides the options the site cannot use,
     * sets up the SoC slider and the radio listener, and finally checks the button for
     * operationMode. Nothing here makes a hidden option visible again.
     */
    fun updateLoadControlUI() {

        requireView().findViewById<View>(R.id.layoutLoadShedding)?.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layoutPvShedding)?.visibility = View.GONE
        // The battery option, its slider and its text stay visible only when isEnchargeSystem
        // returns true.
        if (system?.isEnchargeSystem(requireContext()) != true) {
            requireView().findViewById<RadioButton>(R.id.rbOperationMode3)?.visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.clBatterySoc)?.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvBatteryModeDetails)?.visibility = View.GONE
        }
        // The generator option stays visible only when generatorDetected is true.
        if (system?.generatorDetected != true) {
            requireView().findViewById<RadioButton>(R.id.rbOperationMode2)?.visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvGeneratorModeDetails)?.visibility = View.GONE
        }
        // For example, a stored 20–90 range with BASIC_MODE shows as 30–70.
        if (operationMode != ObteRenOperationMode.BATTERY) {
            socLow = 30
            socHigh = 70
        }
        updateBatterySeekbar(socHigh)
        // Replaces any listener set by an earlier call. Only the battery button shows the SoC
        // slider and info text.
        requireView().findViewById<RadioGroup>(R.id.rgOperationMode).setOnCheckedChangeListener { group, checkedId ->
            requireView().findViewById<RadioGroup>(R.id.rgOperationMode)?.performHapticFeedback(3)
            when (checkedId) {
                R.id.rbOperationMode1 -> {
                    requireView().findViewById<ConstraintLayout>(R.id.clBatterySoc)?.visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvBatteryModeInfo)?.visibility = View.GONE
                    operationMode = ObteRenOperationMode.BASIC_MODE
                }
                R.id.rbOperationMode2 -> {
                    requireView().findViewById<ConstraintLayout>(R.id.clBatterySoc)?.visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvBatteryModeInfo)?.visibility = View.GONE
                    operationMode = ObteRenOperationMode.GENERATOR
                }
                R.id.rbOperationMode3 -> {
                    requireView().findViewById<ConstraintLayout>(R.id.clBatterySoc)?.visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.tvBatteryModeInfo)?.visibility = View.VISIBLE
                    operationMode = ObteRenOperationMode.BATTERY
                }
            }
            highlightRadio(operationMode)
            setBatteryLayoutText()
        }
        // Highlights the mode before the check below, because SMART_CONTROL_DISABLED checks no
        // button and so never reaches the listener.
        highlightRadio(operationMode)
        requireView().findViewById<AppCompatTextView>(R.id.tvBasicModeDetails)?.text = getString(R.string.load_control_basic_mode_details, getLoadNameText())
        requireView().findViewById<AppCompatTextView>(R.id.tvGeneratorModeDetails)?.text = getString(R.string.load_control_generator_mode_details, getLoadNameText())
        setBatteryLayoutText()
        // Checking a button here fires the listener set above, which sets operationMode from that
        // button again and sets the SoC visibility to match.
        when (operationMode) {
            ObteRenOperationMode.SMART_CONTROL_DISABLED -> requireView().findViewById<RadioGroup>(R.id.rgOperationMode).visibility = View.GONE
            ObteRenOperationMode.BASIC_MODE -> requireView().findViewById<RadioButton>(R.id.rbOperationMode1)?.isChecked = true
            ObteRenOperationMode.GENERATOR -> requireView().findViewById<RadioButton>(R.id.rbOperationMode2)?.isChecked = true
            ObteRenOperationMode.BATTERY -> {
                requireView().findViewById<RadioButton>(R.id.rbOperationMode3)?.isChecked = true
                // BATTERY applies the stored bounds to the slider a second time.
                val high = socHigh
                updateBatterySeekbar(high)
            }
        }
    }

    /**
     * Min and max are set separately, and each is followed by the seekbar's own apply() so that
     * value is committed. Only socHigh is stored; socLow is read from the field.
     */
    private fun updateBatterySeekbar(high: Int) {
        requireView().findViewById<CrystalRangeSeekbar>(R.id.sbBatterySoc)?.apply {
            this.setMinStartValue(this@ObteRenSheddingConfigurationFragment.socLow.toFloat())
            this.apply()
        }
        requireView().findViewById<CrystalRangeSeekbar>(R.id.sbBatterySoc)?.apply {
            this.setMaxStartValue(high.toFloat())
            this.apply()
        }
        socHigh = high
    }

    /**
     * The active mode's button gets dusty_orange and the other two get the primary text color.
     * SMART_CONTROL_DISABLED leaves all colors unchanged.
     */
    fun highlightRadio(operationMode: ObteRenOperationMode) {
        when (operationMode) {
            ObteRenOperationMode.SMART_CONTROL_DISABLED -> Unit
            ObteRenOperationMode.BASIC_MODE -> {
                requireView().findViewById<RadioButton>(R.id.rbOperationMode1)?.setTextColor(resources.getColor(R.color.dusty_orange))
                requireView().findViewById<RadioButton>(R.id.rbOperationMode2)?.setTextColor(resources.getColor(R.color.text_color_primary))
                requireView().findViewById<RadioButton>(R.id.rbOperationMode3)?.setTextColor(resources.getColor(R.color.text_color_primary))

            }
            ObteRenOperationMode.GENERATOR -> {
                requireView().findViewById<RadioButton>(R.id.rbOperationMode1)?.setTextColor(resources.getColor(R.color.text_color_primary))
                requireView().findViewById<RadioButton>(R.id.rbOperationMode2)?.setTextColor(resources.getColor(R.color.dusty_orange))
                requireView().findViewById<RadioButton>(R.id.rbOperationMode3)?.setTextColor(resources.getColor(R.color.text_color_primary))
            }
            ObteRenOperationMode.BATTERY -> {
                requireView().findViewById<RadioButton>(R.id.rbOperationMode1)?.setTextColor(resources.getColor(R.color.text_color_primary))
                requireView().findViewById<RadioButton>(R.id.rbOperationMode2)?.setTextColor(resources.getColor(R.color.text_color_primary))
                requireView().findViewById<RadioButton>(R.id.rbOperationMode3)?.setTextColor(resources.getColor(R.color.dusty_orange))
            }
        }

    }


    /**
     * Ignores a null option and a choice equal to the current type, so re-picking the same entry
     * does not rebuild the UI.
     */
    override fun onBottomOptionsSelected(dialogType: Int, option: Option?, requester: Int) {
        val item = option as BottomOptionsSheet.OptionItem?
        if (item != null && currentSheddingType.text != item.name) {
            currentSheddingType = SheddingType.fromValue(item.name)
            // Switching to PV enables save and captures the load fields, so updateUi can restore
            // them if LOAD is picked again.
            if (currentSheddingType == SheddingType.PV) {
                requireView().findViewById<Button>(R.id.btSave)?.isEnabled = true

                loadName = requireView().findViewById<View>(R.id.layoutLoadShedding)?.findViewById<AppCompatEditText>(R.id.etLoadName)?.text?.toString()
                homeOwner = requireView().findViewById<View>(R.id.layoutLoadShedding)?.findViewById<AppCompatCheckBox>(R.id.cbHomeOwner)?.isChecked
            }
            updateUi()
        }
    }

    /**
     * Registers observers here, after onViewCreated has created the view model. They are bound to
     * viewLifecycleOwner.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        obteRenViewModel?.run {
            // Each update first drops the shared progress dialog. Only a non-null list is stored
            // and makes the screen refresh and close.
            deviceUpdated.observe(viewLifecycleOwner, object : Observer<ArrayList<ObteRenConfigDataResponseItem>?> {
                override fun onChanged(list: ArrayList<ObteRenConfigDataResponseItem>?) {
                    // fails if the fragment is no longer attached
                    requireActivity()
                    try {
                        val progresDialog = Utility.progresDialog
                        if (progresDialog != null && progresDialog.isShowing) {
                            progresDialog.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {
                        // the dialog's window is already gone
                    } finally {
                        // The finally block clears the shared reference even when dismiss throws.
                        Utility.progresDialog = null
                    }
                    // The list becomes both the global copy and the site's list, and the site is
                    // pushed back into the repository LiveData.
                    if (list != null) {
                        SiteDataManager.getInstance().obteRen = list
                        system?.obteRen = SiteDataManager.getInstance().obteRen

                        system?.let {
                            obteRenViewModel?.repo?.systemData?.value = it
                        }

                        (activity as? MainActivity)?.refreshObteRenScreen()
                        activity?.onBackPressed()
                        // For an edit, one more entry is popped immediately from the HOME tab's
                        // child stack after the back press.
                        if (isEditing == true) MainActivity.Tab.HOME.fragment.childFragmentManager.popBackStackImmediate()
                    }
                }
            })
            // The numeric kind selects the branch each shared observer class runs.
            networkError.observe(viewLifecycleOwner, MessageObserver(0, this@ObteRenSheddingConfigurationFragment))
            loading.observe(viewLifecycleOwner, MessageObserver(1, this@ObteRenSheddingConfigurationFragment))
            isLoading.observe(viewLifecycleOwner, ConnectivityObserver<Boolean>(0, this@ObteRenSheddingConfigurationFragment))
            isPhoneEnvoyConnected.observe(viewLifecycleOwner, ConnectivityObserver<Boolean>(1, this@ObteRenSheddingConfigurationFragment))
        }
    }

    /**
     * Kind 0 follows a loading flag and dismisses the dialog only when the flag is false. Kind 1
     * follows the connection flag. A null value makes the !! cast throw, and any other kind throws
     * NullPointerException.
     */
    internal class ConnectivityObserver<T>(private val kind: Int, private val fragment: ObteRenSheddingConfigurationFragment) : Observer<T> {
        override fun onChanged(item: T) {
            when (kind) {
                0 -> if (!((item as Boolean?)!!)) {
                    try {
                        val progresDialog = Utility.progresDialog
                        if (progresDialog != null && progresDialog.isShowing) {
                            progresDialog.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {
                        // the dialog's window is already gone
                    } finally {
                        Utility.progresDialog = null
                    }
                }
                // Dismisses the dialog, logs the state and updates the ribbon.
                1 -> {
                    val isPhoneEnvoyConnected: Boolean = (item as Boolean?)!!
                    // fails if the fragment is no longer attached
                    fragment.requireActivity()
                    try {
                        val progresDialog = Utility.progresDialog
                        if (progresDialog != null && progresDialog.isShowing) {
                            progresDialog.dismiss()
                        }
                    } catch (e: IllegalArgumentException) {
                        // the dialog's window is already gone
                    } finally {
                        Utility.progresDialog = null
                    }
                    Timber.i("phone to envoy connection %s", isPhoneEnvoyConnected.toString())
                    // The ribbon is shown only when the site has at least one envoy, so
                    // updateEnvoyStatusRibbon runs twice in that case and once, on a hidden view,
                    // otherwise.
                    fragment.requireView().findViewById<TextView>(R.id.tvSelroBex).visibility = if (fragment.system?.envoys?.size ?: 0 > 0) {
                        fragment.updateEnvoyStatusRibbon(fragment.requireView().findViewById<TextView>(R.id.tvSelroBex), isPhoneEnvoyConnected == true)
                        View.VISIBLE
                    } else View.GONE
                    fragment.updateEnvoyStatusRibbon(fragment.requireView().findViewById<TextView>(R.id.tvSelroBex), isPhoneEnvoyConnected)
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Kind 0 toasts a non-empty error. Kind 1 shows a non-null message in the shared progress
     * dialog and dismisses that dialog on null.
     */
    internal class MessageObserver<T>(private val kind: Int, private val fragment: ObteRenSheddingConfigurationFragment) : Observer<T> {
        override fun onChanged(errorMessage: T) {
            when (kind) {
                0 -> {
                    val message: String? = (errorMessage as String?)
                    if (message != null && message.isNotEmpty()) {
                        val activity = fragment.requireActivity()
                        try {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                        } catch (ignored: Throwable) {
                            ignored.printStackTrace()
                        }
                    }
                }
                1 -> {
                    val message: String? = (errorMessage as String?)
                    val mActivity = fragment.activity
                    if (message != null) {
                        // A new dialog is made only when none is showing. For example, "Sending"
                        // followed by "Saving" creates and shows the dialog once, and the second
                        // message only replaces the text.
                        if (Utility.progresDialog == null || Utility.progresDialog?.isShowing() == false) {
                            // Without an activity, a non-showing dialog left from earlier is
                            // reused; if there is none, every call below is skipped.
                            if (mActivity != null) {
                                Utility.progresDialog = Dialog(mActivity)
                            }
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            try {
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = message

                    } else {
                        // A null message ends the loading state, so the dialog goes away.
                        try {
                            val progresDialog = Utility.progresDialog
                            if (progresDialog != null && progresDialog.isShowing) {
                                progresDialog.dismiss()
                            }
                        } catch (e: IllegalArgumentException) {
                            // the dialog's window is already gone
                        } finally {
                            Utility.progresDialog = null
                        }
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Kind 0 opens the shedding-type sheet and kind 1 saves. Any other kind throws
     * NullPointerException.
     */
    internal class ActionClickListener(private val fragment: ObteRenSheddingConfigurationFragment, private var kind: Int) : View.OnClickListener {
        override fun onClick(view: View) {
            when (kind) {
                0 -> {
                    // Describes the current type in the same form as the option items, so the
                    // sheet can mark it as current.
                    val selectedItem = BottomOptionsSheet.OptionItem(SheddingType.getHeading(fragment.requireContext(), fragment.currentSheddingType.text), null, fragment.currentSheddingType.text, 2)
                    fragment.activity?.supportFragmentManager?.let {
                        val sheet = BottomOptionsSheet(fragment.getString(R.string.dry_contact_configuration), fragment.optionItems)
                        sheet.currentItem = selectedItem
                        sheet.dialogType = 2
                        sheet.listener = fragment
                        // The tag is the sheet's simple class name plus the requester value.
                        sheet.show(it, BottomOptionsSheet::class.java.simpleName + " : Requester : " + 2)
                    }
                }
                1 -> {
                    view.performHapticFeedback(0)
                    // A null connection state is treated like false and takes the
                    // sendObteRenConfigData path.
                    val isPhoneEnvoyConnected = fragment.obteRenViewModel?.isPhoneEnvoyConnected?.value
                    // When connected, the item is sent directly and also stored locally. Otherwise
                    // the full list goes to sendObteRenConfigData, and the deviceUpdated observer
                    // later closes the screen.
                    if (isPhoneEnvoyConnected == true) {

                        // The object is built first. getObteRenList then builds a list that also
                        // contains it and writes it to the site, and the global copy is updated
                        // before the send, so both hold the new configuration whatever the result.
                        val obteRenObject = fragment.getObteRenObject()
                        val obteRenList = fragment.getObteRenList().also { fragment.system?.obteRen = it }
                        SiteDataManager.getInstance().obteRen = obteRenList//update global config data

                        // The callback dismisses the dialog and stores the list locally with
                        // synced false and pushedWhenOnline true, whatever the outcome.
                        fragment.obteRenViewModel?.sendObteRenConfigToEnvoy(fragment.requireActivity(), obteRenObject, CallCompleteListener<ResponseBody> { isSuccess, _ ->
                            try {
                                val progresDialog = Utility.progresDialog
                                if (progresDialog != null && progresDialog.isShowing) {
                                    progresDialog.dismiss()
                                }
                            } catch (e: IllegalArgumentException) {
                                // the dialog's window is already gone
                            } finally {
                                Utility.progresDialog = null
                            }
                            // With no system, systemId.toString() gives the text "null".
                            fragment.obteRenViewModel?.createOrUpdateObteRenLocally(fragment.requireActivity(), ObteRenConfigDataResponse(
                                    systemId = fragment.system?.systemId.toString(),
                                    synced = false,
                                    pushedWhenOnline = true,
                                    obteRenConfig = obteRenList), false)
                            // Both outcomes close the screen; a failure first shows a toast.
                            if (isSuccess) {
                                dismissScreenOf(fragment)
                            } else {
                                val activity = fragment.requireActivity()
                                val message = fragment.getString(R.string.there_was_an_error_while_sending_dry_contact_to_envoy)
                                try {
                                    if (!TextUtils.isEmpty(message)) {
                                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                                    }
                                } catch (ignored: Throwable) {
                                    ignored.printStackTrace()
                                }
                                dismissScreenOf(fragment)
                            }
                        })

                    } else fragment.obteRenViewModel?.sendObteRenConfigData(fragment.system?.systemId, fragment.getObteRenList())
                }
                else -> throw NullPointerException()
            }
        }

        /**
         * Follows the same steps as the deviceUpdated observer: refresh the list screen, go back,
         * and for an edit pop the HOME tab's child stack as well.
         */
        private fun dismissScreenOf(fragment: ObteRenSheddingConfigurationFragment) {
            (fragment.activity as? MainActivity)?.refreshObteRenScreen()
            fragment.activity?.onBackPressed()
            if (fragment.isEditing == true)
                MainActivity.Tab.HOME.fragment.childFragmentManager.popBackStackImmediate()
        }

    }
}
