/*
 * Displays one range test device and acts on it through a RangeTestViewModel that is shared with
 * the host activity. onCreate restores the device, position and request type from the arguments,
 * and onViewCreated gets the view model before onActivityCreated starts observing it. setUi fills
 * in the name, serial number, signal level and connect label, and wires the buttons. Connecting or
 * disconnecting moves the device between the CONNECTED and AVAILABLE lists in the view model.
 * Deleting asks for confirmation, removes the device through the repository and leaves the screen.
 */
package com.dalvaza.installer.view.support.rangetest

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestDeviceConnection
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.NetworkSignalView
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Shows one range test device and lets the user edit, connect or disconnect, or delete it;
 * newInstance keeps rangeTestDevice, position and requestType in the arguments, which onCreate
 * reads back, so a fragment recreated by the system keeps them.
 */
class RangeTestDeviceDetailsFragment : BaseFragment() {
    lateinit var viewModel: RangeTestViewModel
    lateinit var rangeTestDevice: RangeTestDevice
    /**
     * Nullable because it is passed unchanged to the edit screen, which receives null if the
     * caller gave none.
     */
    var position: Int? = 0
    lateinit var requestType: RequestType

    companion object {
        /**
         * Decides which controls appear: ADDED_DEVICE_SCREEN shows Edit and hides the connect
         * button and signal row, while RANGE_TEST_SCREEN does the opposite.
         */
        enum class RequestType {
            ADDED_DEVICE_SCREEN,
            RANGE_TEST_SCREEN
        }

        fun newInstance(device: RangeTestDevice, position: Int?, requestType: RequestType) =
            RangeTestDeviceDetailsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("device", device)
                    // Stored as a Serializable rather than with putInt so that a null position
                    // survives the round trip.
                    putSerializable("position", position)
                    putSerializable("requestType", requestType)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Throws if the device argument is missing; with no arguments at all the lateinit
            // fields stay unset, and the first read of them throws.
            rangeTestDevice = it.getParcelable("device")!!
            position = it.getSerializable("position") as Int?
            requestType = it.getSerializable("requestType") as RequestType
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(
            RangeTestDeviceDetailsFragment::class.java.simpleName,
            "Range Test Device Details Screen loaded"
        )

        // The emitted value is ignored; setUi re-reads the rangeTestDevice field, so the screen
        // shows whatever that object holds when the event arrives.
        viewModel.renamed.observe(viewLifecycleOwner, Observer {
            setUi()
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_range_test_device_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping to the activity gives every fragment in the same activity one shared view model
        // instance, so list changes made here are visible to the other range test screens.
        viewModel = ViewModelProvider(requireActivity()).get(RangeTestViewModel::class.java)

        val toolbar: EnToolbar = requireView().findViewById(R.id.tbRangeTestDeviceDetails)
        toolbar.addHeaderTitles(getString(R.string.device_details))
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.tvOne).setText(R.string.edit)
        requireView().findViewById<TextView>(R.id.tvOne).visibility =
            if (requestType == RequestType.ADDED_DEVICE_SCREEN) View.VISIBLE else View.GONE

        // Opens the add device screen in EDIT_DEVICE mode, pre-filled with this device and its
        // position, on the SUPPORT tab.
        requireView().findViewById<TextView>(R.id.tvOne).setOnClickListener {
            if (toolbar.context != null) {
                (activity as? MainActivity)?.addFragment(
                    RangeTestAddDeviceFragment.newInstance(RangeTestAddDeviceFragment.Companion.RequestType.EDIT_DEVICE, rangeTestDevice,position),
                    true,
                    true,
                    MainActivity.Tab.SUPPORT
                )
            }
            Timber.i("Go to add device fragment prepopulated")
        }
        setUi()
    }

    fun setUi() {

        Timber.i(
            "Device name and number %s : %s",
            rangeTestDevice.deviceName,
            rangeTestDevice.serialNumber
        )
        requireView().findViewById<TextView>(R.id.tvDeviceNameDetails).text =
            rangeTestDevice.deviceName
        requireView().findViewById<TextView>(R.id.tvSerialNumberDetails).text =
            rangeTestDevice.serialNumber

        if (rangeTestDevice.isConnected == true) {
            requireView().findViewById<Button>(R.id.btDisconnect)
                .setText(getString(R.string.disconnect))
        } else {
            requireView().findViewById<Button>(R.id.btDisconnect)
                .setText(getString(R.string.connect))
        }

        // Maps the percentage to a level from 0 to 4 with integer division: 80 gives 100/25 = 4
        // (excellent), 50 gives 70/25 = 2 (good), and 25 gives 45/25 = 1 (weak).
        val level =  (rangeTestDevice.getRssiInPercentage() + 20) / 25
        requireView().findViewById<NetworkSignalView>(R.id.ivSignalStrength).signalLevel = level
        requireView().findViewById<AppCompatTextView>(R.id.tvSignalStrengthDetails).text =
            if (level == 4) {
                getString(R.string.excellent)
            } else if (level > 1) {
                getString(R.string.good)
            } else {
                getString(R.string.weak)
            }

        // Flips the connection state and then leaves the screen. isConnected is set before
        // addDevice, so the object placed in the target list already carries the new state;
        // removeDevice takes it out of the list it came from.
        requireView().findViewById<AppCompatButton>(R.id.btDisconnect).setOnClickListener {
            if (rangeTestDevice.isConnected == true) {
                requireView().findViewById<Button>(R.id.btDisconnect)
                    .setText(getString(R.string.connect))
                rangeTestDevice.isConnected = false
                viewModel.removeDevice(rangeTestDevice, RangeTestDeviceConnection.CONNECTED)
                viewModel.addDevice(rangeTestDevice, RangeTestDeviceConnection.AVAILABLE)

            } else {
                requireView().findViewById<Button>(R.id.btDisconnect)
                    .setText(getString(R.string.disconnect))

                rangeTestDevice.isConnected = true
                viewModel.removeDevice(rangeTestDevice, RangeTestDeviceConnection.AVAILABLE)
                viewModel.addDevice(rangeTestDevice, RangeTestDeviceConnection.CONNECTED)
            }
            activity?.onBackPressed()
        }

        // The connect button and signal row only make sense on the range test screen, so they are
        // hidden for added devices.
        requireView().findViewById<Button>(R.id.btDisconnect).visibility =
            if (requestType == RequestType.ADDED_DEVICE_SCREEN) View.GONE else View.VISIBLE
        requireView().findViewById<ViewGroup>(R.id.llSignalStrengthContainer).visibility =
            if (requestType == RequestType.ADDED_DEVICE_SCREEN) View.GONE else View.VISIBLE

        // If DatabaseHelper.getInstance returns null, tapping Delete does nothing.
        requireView().findViewById<AppCompatButton>(R.id.btDelete).setOnClickListener{
            DatabaseHelper.getInstance(requireActivity())?.let { it ->
                Utility.displayConfirmation(
                    requireActivity(),
                    getString(R.string.are_you_sure_you_want_to_delete,rangeTestDevice.deviceName),
                    { dialogChangeGroup, which ->
                        viewModel.repo.deleteRequestedDevice(it,rangeTestDevice)
                        // Runs only on confirmation: deletes the device through the repository,
                        // closes the dialog, shows a toast, and then goes back. The negative
                        // action does nothing, so the dialog simply closes.
                        dialogChangeGroup.dismiss()
                        val context = requireActivity()
                        try {
                            if (!TextUtils.isEmpty("Device Deleted Successfully")) {
                                Toast.makeText(context, "Device Deleted Successfully", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                        activity?.onBackPressed()
                    }, { _, _ ->

                    }

                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Connectivity changes do not affect this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {}
}
