/*
 * Lets the user build a list of range test devices, choosing each row's type from a bottom sheet
 * and getting its serial number from SerialNumberActivity, then saves them. onViewCreated seeds
 * deviceItems for the request type and wires one click handler into the adapter. Each row view
 * carries its index in its tag. Type picks come back through onBottomOptionsSelected and serial
 * numbers through onActivityResult, and both write to the row stored in currentPosition, so that
 * field must be set before the sheet or activity is opened. Save stores valid rows locally through
 * viewModel.repo, or, when editing online, sends the single row through viewModel.addDevices.
 */
package com.dalvaza.installer.view.support.rangetest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.RangeTestDeviceTypeEnum
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestDeviceType
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.adapter.RangeTestAddDeviceAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.support.NoOpClickListener
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import com.google.android.material.snackbar.Snackbar

import timber.log.Timber
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Screen for entering range test devices in one of three modes; newInstance keeps the fields in
 * the arguments and onCreate reads them back, so they keep their defaults if the fragment is
 * created any other way.
 */
class RangeTestAddDeviceFragment : BaseFragment(),
    BottomOptionsSheet.BottomOptionsSelected<RangeTestDeviceType> {
    /**
     * Replaced from the arguments in onCreate. It decides which rows are seeded, the toolbar
     * title, whether the add-another button shows and the rule for enabling Save.
     */
    private var requestType: RequestType = RequestType.ADD_DEVICES
    /**
     * Used only in EDIT_DEVICE, where this same object becomes the single row, so type and serial
     * edits change it in place.
     */
    private var device: RangeTestDevice? = null
    /**
     * Passed to the adapter as is. A missing argument key leaves it null.
     */
    private var basePosition: Int? = 0
    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with other fragments of the
     * same activity. It is set in onViewCreated, before any click handler can use it.
     */
    private lateinit var viewModel: RangeTestViewModel
    /**
     * Index of the row waiting for a type pick or a serial number result. The dropdown click and
     * startSerialNumberActivity set it.
     */
    private var currentPosition: Int? = 0
    /**
     * Snapshot taken with copy() before editing starts, so it keeps the values that in-place edits
     * to device overwrite.
     */
    private var previousDevice: RangeTestDevice? = null
    /**
     * Entries offered by the type sheet, in display order, with labels from each enum's string
     * resource.
     */
    private var spinnerItems = ArrayList<RangeTestDeviceType>()
    /**
     * Row model shared with the adapter by index. A null entry is a cleared row. Every change here
     * is followed by a notify call for the affected position.
     */
    private lateinit var deviceItems: ArrayList<RangeTestDevice?>
    /**
     * Queried again on every read, so Save sees the connection state at the moment of the tap.
     */
    private val hasNetwork: Boolean
        get() = NetworkUtility.isDeviceOnLine(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing requestType casts null to a non-null type and throws, so the fragment must
            // be built through newInstance.
            requestType = it.getSerializable("requestType") as RequestType
            device = it.getParcelable("device")
            basePosition = it.getSerializable("basePosition") as Int?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_devices_range_test, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(RangeTestViewModel::class.java)
        viewModel.reset()

        // A fresh list on every view creation, so rows entered before the view was recreated are
        // not kept.
        deviceItems = ArrayList<RangeTestDevice?>()

        // ADD_NEW_DEVICE starts with one blank row and can grow. ADD_DEVICES starts with three
        // rows, one per type, with no serial numbers. EDIT_DEVICE shows only the passed device,
        // which is a null row if none was given.
        when (requestType) {
            RequestType.ADD_NEW_DEVICE -> {
                deviceItems.add(RangeTestDevice())
                view.findViewById<AppCompatButton>(R.id.btAddAnotherDevice).visibility = View.VISIBLE
            }
            RequestType.ADD_DEVICES -> {
                // The name is the enum constant's name, the same rule onBottomOptionsSelected
                // uses, so a seeded row and a picked row look alike.
                deviceItems.add(RangeTestDevice(deviceName= RangeTestDeviceTypeEnum.Envoy.name, deviceType= RangeTestDeviceTypeEnum.Envoy))
                deviceItems.add(RangeTestDevice(deviceName= RangeTestDeviceTypeEnum.Encharge.name, deviceType=RangeTestDeviceTypeEnum.Encharge))
                deviceItems.add(RangeTestDevice(deviceName= RangeTestDeviceTypeEnum.Solrovo.name, deviceType=RangeTestDeviceTypeEnum.Solrovo))

                view.findViewById<AppCompatButton>(R.id.btAddAnotherDevice).visibility = View.GONE
            }
            RequestType.EDIT_DEVICE -> {
                // Copied before the row is added, because later handlers mutate device itself.
                previousDevice = device?.copy()
                deviceItems.add(device)
                view.findViewById<AppCompatButton>(R.id.btAddAnotherDevice).visibility = View.GONE
            }
        }

        // Rebuilt on each view creation with getString, so the labels follow the current locale.
        spinnerItems = ArrayList<RangeTestDeviceType>()
        spinnerItems?.add((RangeTestDeviceType(RangeTestDeviceTypeEnum.Envoy, getString(RangeTestDeviceTypeEnum.Envoy.stringRes))))
        spinnerItems?.add((RangeTestDeviceType(RangeTestDeviceTypeEnum.Encharge, getString(RangeTestDeviceTypeEnum.Encharge.stringRes))))
        spinnerItems?.add((RangeTestDeviceType(RangeTestDeviceTypeEnum.Solrovo, getString(RangeTestDeviceTypeEnum.Solrovo.stringRes))))


        view.findViewById<EnToolbar>(R.id.tbAddDevicesRangeTest).apply {
            var title = ""
            if(requestType == RequestType.EDIT_DEVICE) {
                title = getString(R.string.edit_device)
            } else {
                title = getString(R.string.add_device)
            }
            this.addHeaderTitles(title)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
        // Instructions are hidden when a single existing device is being edited.
        view.findViewById<AppCompatTextView>(R.id.tvCommsInstruction)?.visibility = if(requestType == RequestType.EDIT_DEVICE) View.GONE else View.VISIBLE
        view.findViewById<RecyclerView>(R.id.rvRangeTestDevices).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.rvRangeTestDevices).setHasFixedSize(false)
        // A single listener serves every row. It tells the controls apart by view id and reads the
        // row index from the view's tag.
        view.findViewById<RecyclerView>(R.id.rvRangeTestDevices).adapter = RangeTestAddDeviceAdapter(deviceItems, object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.iv_clear -> {
                        // The row is cleared only after the user confirms, and only if it has a
                        // serial number. Cancelling leaves it untouched.
                        Utility.displayConfirmation(activity, getString(R.string.sure_to_clear), { dialog, _ ->
                            val position = v.tag as Int
                            val device = deviceItems[position]
                            if (!TextUtils.isEmpty((device?.serialNumber))) {
                                // The entry is set to null instead of being removed, so the list
                                // size and every other row's index stay the same.
                                deviceItems[position] = null
                                requireView().findViewById<RecyclerView>(R.id.rvRangeTestDevices).adapter?.notifyItemChanged(position)
                                // Also notifies index deviceItems.size, one past the last row, as
                                // the scan and result handlers do.
                                requireView().findViewById<RecyclerView>(R.id.rvRangeTestDevices).adapter?.notifyItemChanged(deviceItems.size)
                            }
                        }, NoOpClickListener())
                    }
                    // Acts as a toggle: a row with a serial number is cleared at once without
                    // confirmation, and an empty row opens the scanner with input type 0.
                    R.id.iv_scan_action -> {
                        //Analytics
                        AnalyticsUtil.getInstance().logEvent(context, "serial_scan_option_tap", null)
                        val position = v.tag as Int
                        val device = deviceItems[position]
                        if (!TextUtils.isEmpty((device?.serialNumber))) {
                            deviceItems[position] = null
                            requireView().findViewById<RecyclerView>(R.id.rvRangeTestDevices).adapter?.notifyItemChanged(position)
                            requireView().findViewById<RecyclerView>(R.id.rvRangeTestDevices).adapter?.notifyItemChanged(deviceItems.size)
                        } else {
                            startSerialNumberActivity(position, 0, device?.serialNumber)
                        }

                    }
                    R.id.ll_device_name_container -> {
                        val position = v.tag as Int
                        Timber.i("Dropdown clicked")
                        currentPosition = position
                        val device = deviceItems[position]
                        // Preselects the sheet entry matching the row's type. The three entries
                        // have distinct enums, so at most one matches, and a null or untyped row
                        // gives no preselection.
                        var selectedItem = spinnerItems?.lastOrNull { it.rangeTestDeviceTypeEnum == device?.deviceType }
                        BottomOptionsSheet(getString(R.string.select_device_type), spinnerItems, false).apply {
                            listener = this@RangeTestAddDeviceFragment
                            currentItem = selectedItem
                            // The same value is put into the show tag. onBottomOptionsSelected
                            // ignores dialogType, so the pick is applied to currentPosition
                            // whatever it is.
                            dialogType = 100
                            show(this@RangeTestAddDeviceFragment.childFragmentManager, "${BottomOptionsSheet::class.java.simpleName} : Requester : $dialogType")
                        }
                    }
                    R.id.et_serial_number -> {
                        //Analytics
                        AnalyticsUtil.getInstance().logEvent(context, "serial_edit_option_tap", null)
                        val position = v.tag as Int
                        val device = deviceItems[position]
                        // Input type 1 opens the activity for manual entry, with the row's current
                        // serial number as the starting input.
                        startSerialNumberActivity(position, 1, device?.serialNumber)
                    }
                }
            }
        },basePosition)

        // Editing online sends the first row and stays on screen. Editing offline, and both add
        // modes, store valid rows locally and then go back.
        view.findViewById<AppCompatButton>(R.id.btSave).setOnClickListener {
            if (requestType == RequestType.EDIT_DEVICE) {
                if (hasNetwork) {
                    // A cleared (null) first row sends nothing, and ongoingNetworkCalls is not
                    // incremented.
                    deviceItems.firstOrNull()?.let { device ->
                        viewModel.ongoingNetworkCalls++
                        viewModel.addDevices(device)
                    }
                } else {
                    addValidDevicesToDatabase(DatabaseHelper.getInstance(requireContext()))
                    activity?.onBackPressed()
                }

            } else {
                addValidDevicesToDatabase(DatabaseHelper.getInstance(requireContext()))
                activity?.onBackPressed()
            }
        }

        // Only reachable in ADD_NEW_DEVICE, the one mode that shows this button.
        view.findViewById<AppCompatButton>(R.id.btAddAnotherDevice).setOnClickListener {
            deviceItems.add(RangeTestDevice())
            // A new row is appended, so it is reported as inserted at the last device position.
            requireView().findViewById<RecyclerView>(R.id.rvRangeTestDevices).adapter?.notifyItemInserted(deviceItems.size - 1)
            // A new blank row is never valid, so this only re-applies the current count rule.
            checkSaveButtonStatus()

        }

    }

    // Stores only the devices that have a name, a type and a serial number
    private fun addValidDevicesToDatabase(databaseHelper: DatabaseHelper?) {
        val validDevices = ArrayList<RangeTestDevice>()
        deviceItems.forEach { device ->
            Timber.i("Device Item is name %s, type %s, serial %s ", device?.deviceName, device?.deviceType?.name, device?.serialNumber)
            // Null rows fail the first check. For example, in ADD_DEVICES with a serial number
            // only on the second row, one device is stored.
            if (device?.deviceName != null && device.deviceType != null && device.serialNumber.isNotEmpty()) {
                validDevices.add(device)
            }
        }
        databaseHelper?.let { helper ->
            val repo = viewModel.repo
            // Called even with an empty list. The confirmation toast below appears only when at
            // least one device was stored.
            repo.addRequestedDevices(helper, validDevices)
            repo.getRequestedDevice(helper)
            if (validDevices.size > 0) {
                showDeviceSavedToast()
            }
        }
    }

    private fun startSerialNumberActivity(position: Int, inputType: Int, input: String?) {
        // Request code 100 is the one onActivityResult accepts. currentPosition is set right after
        // the launch and is in place before the result is delivered.
        startActivityForResult(Intent(context, SerialNumberActivity::class.java).putExtra("input_type", inputType).putExtra("input", input), 100)
        currentPosition = position
        Timber.i(RangeTestAddDeviceFragment::class.java.simpleName, "Scan init : $inputType")
    }

    /**
     * Any error from the toast is printed and not rethrown.
     */
    fun showDeviceSavedToast() {
        val activity = requireActivity()
        val message = getString(R.string.range_test_devices_added_successfully)
        try {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * A null or unmatched option leaves the type unchanged, but the name is still rewritten from
     * the current type. For a null row every step here does nothing.
     */
    override fun onBottomOptionsSelected(dialogType: Int, option: RangeTestDeviceType?, requestCode: Int) {
        val selectedItem = option
        currentPosition?.let { position ->
            selectedItem.let { item ->
                when (item?.rangeTestDeviceTypeEnum) {
                    RangeTestDeviceTypeEnum.Envoy -> deviceItems[position]?.deviceType = RangeTestDeviceTypeEnum.Envoy
                    RangeTestDeviceTypeEnum.Encharge -> deviceItems[position]?.deviceType = RangeTestDeviceTypeEnum.Encharge
                    RangeTestDeviceTypeEnum.Solrovo -> deviceItems[position]?.deviceType = RangeTestDeviceTypeEnum.Solrovo
                    else -> {}
                }
            }

            // The name always follows the type's enum name, so it becomes null if the row still
            // has no type.
            deviceItems[position]?.deviceName = deviceItems[position]?.deviceType?.name
            requireView().findViewById<RecyclerView>(R.id.rvRangeTestDevices).adapter?.notifyItemChanged(position)
            checkSaveButtonStatus()
        }
        Timber.i("Option selected is %s and position of current device is %d",selectedItem?.rangeTestDeviceTypeEnum?.name,currentPosition)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled results, results without data and other request codes.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            currentPosition?.let {
                val position = it
                val serialNumber = data.getParcelableExtra<SerialNumber>("serial_number")
                // Searches every row, including the current one. Entering the row's own serial
                // number again shows the duplicate message and changes nothing.
                if(serialNumber != null && deviceItems.any{ it?.serialNumber == serialNumber.serialNumber}) {
                    Snackbar.make(requireView().findViewById<AppCompatButton>(R.id.btSave), getString(R.string.duplicate_number), Snackbar.LENGTH_SHORT).show()
                } else {
                    // A cleared row is rebuilt from the serial number alone. An existing row keeps
                    // its type and name, and only its serial number changes.
                    if (deviceItems[position] == null) {
                        // For a cleared row the serial_number extra is required; without it this
                        // throws NullPointerException.
                        deviceItems[position] = RangeTestDevice(serialNumber?.serialNumber ?: throw NullPointerException())
                    } else {
                        serialNumber?.let {
                            deviceItems[position]?.serialNumber = it.serialNumber
                        }

                    }
                    requireView().findViewById<RecyclerView>(R.id.rvRangeTestDevices)?.adapter?.notifyItemChanged(position)
                }

                // Runs after every accepted result, including a duplicate, along with the Save
                // check.
                requireView().findViewById<RecyclerView>(R.id.rvRangeTestDevices).adapter?.notifyItemChanged(deviceItems.size)
                checkSaveButtonStatus()
                // Input type 0 means the serial number was scanned
                if(data.hasExtra("input_type") && data.getIntExtra("input_type",-1) == 0) {
                    val context = context
                    val scannedMessage = getString(R.string.device_scanned_successfully)
                    val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                    vibrator?.let {
                        // VibrationEffect exists from API level O. Older platforms use the
                        // deprecated vibrate(long) with the same 500 ms.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            it.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else {
                            it.vibrate(500)
                        }
                    }
                    try {
                        if (context != null && !TextUtils.isEmpty(scannedMessage)) {
                            Toast.makeText(context, scannedMessage, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun checkSaveButtonStatus() {
        // A row counts when it is non-null, has a serial number and has a type. Unlike saving, a
        // name is not required.
        val notEmptyDevices: Int = deviceItems.count { device -> (device != null && device.serialNumber.isNotEmpty() && device.deviceType != null) }
        // ADD_DEVICES enables Save for 1 to 3 counted rows, ADD_NEW_DEVICE for any count of 1 or
        // more, and EDIT_DEVICE for exactly 1.
        if (requestType == RequestType.ADD_DEVICES && notEmptyDevices >= 1 && notEmptyDevices <= 3) requireView().findViewById<AppCompatButton>(R.id.btSave).isEnabled =
            true
        else if(requestType == RequestType.ADD_NEW_DEVICE && notEmptyDevices >= 1) requireView().findViewById<AppCompatButton>(R.id.btSave).isEnabled =
        true
        else if(requestType == RequestType.EDIT_DEVICE && notEmptyDevices == 1) requireView().findViewById<AppCompatButton>(R.id.btSave).isEnabled =
        true
    }

    /**
     * Connectivity changes are not acted on here. Save reads hasNetwork when it is tapped.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(RangeTestAddDeviceFragment::class.java.simpleName, "Range Test Add Device Screen loaded")

    }


    companion object {
        /**
         * Arguments are kept in a Bundle, so a fragment recreated by the system reads them back in
         * onCreate.
         */
        fun newInstance(requestType: RequestType, device: RangeTestDevice? = null, basePosition: Int? = 0): RangeTestAddDeviceFragment {
            val fragment = RangeTestAddDeviceFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("requestType", requestType)
                putParcelable("device", device)
                putSerializable("basePosition", basePosition)
            }
            return fragment
        }

        /**
         * Chosen by the caller through newInstance and fixed for the fragment's lifetime.
         */
        enum class RequestType {
            ADD_NEW_DEVICE,
            ADD_DEVICES,
            EDIT_DEVICE,
        }
    }

}
