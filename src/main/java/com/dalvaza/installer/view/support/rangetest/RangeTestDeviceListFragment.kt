/*
 * Lists the devices picked for a range test and gates the step into the test itself. The view
 * model comes from the activity in onViewCreated, and the observers on it are registered
 * afterwards in onActivityCreated. Each emission of requestedBleDevices replaces the list,
 * refreshes the adapter and enables Next only when the list is non-empty. An empty list sends the
 * user to the add-device screen. Next shows a process dialog once per view, and confirming it
 * re-enters the same method to run the device checks.
 */
package com.dalvaza.installer.view.support.rangetest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import android.widget.ImageView
import android.widget.TextView
import com.dalvaza.installer.model.data.RangeTestDeviceTypeEnum
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestDeviceConnection
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.home.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import timber.log.Timber
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Each access runs findViewById again, so nothing is cached; these look up children of whatever
 * view they are called on, such as a step row inside the dialog layout.
 */
private val View.llProcessContainer: ConstraintLayout
    get() = findViewById(R.id.llProcessContainer)

private val View.tvStepText: TextView
    get() = findViewById(R.id.tvStepText)

private val View.tvStep: TextView
    get() = findViewById(R.id.tvStep)

private val View.ivStepArrow: ImageView
    get() = findViewById(R.id.ivStepArrow)

/**
 * These go through requireView(), so they may only be used between view creation and view
 * destruction, or they throw.
 */
private val Fragment.btAddNewDevice: AppCompatButton
    get() = requireView().findViewById(R.id.btAddNewDevice)

private val Fragment.btNext: AppCompatButton
    get() = requireView().findViewById(R.id.btNext)

private val Fragment.rvAddedDevices: RecyclerView
    get() = requireView().findViewById(R.id.rvAddedDevices)

private val Fragment.tbRangeTestAddedDevices: EnToolbar
    get() = requireView().findViewById(R.id.tbRangeTestAddedDevices)

class RangeTestDeviceListFragment : BaseFragment(), RangeTestDeviceAdapter.RangeTestDeviceClickListener {
    // Replaced wholesale by each requestedBleDevices emission; onSettingsClicked indexes into it
    // by the adapter position, so it must stay in the same order as the adapter's data.
    var devices = ArrayList<RangeTestDevice?>()
    private lateinit var viewModel: RangeTestViewModel
    // Set to true once the process dialog has been shown and reset to false on every new view, so
    // the dialog appears once per view.
    private var isProcessPopUpShown: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_range_test_added_devices, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(RangeTestDeviceListFragment::class.java.simpleName, "Range Test Added Devices Screen loaded")
        // viewModel is already assigned here because onViewCreated runs before onActivityCreated.
        viewModel.requestedBleDevices.observe(viewLifecycleOwner, {
            val updatedDevices = it as ArrayList<RangeTestDevice?>
            (rvAddedDevices?.adapter as? RangeTestDeviceAdapter)?.updateAdapter(updatedDevices)
            devices = updatedDevices

            // An empty list redirects to the add-device screen, selecting the support tab first,
            // so this screen is never left showing with no devices.
            if (devices.size == 0 && context != null) {
                activity?.findViewById<BottomNavigationView>(R.id.bottomNavView)?.selectedItemId = R.id.navigation_support
                (activity as? MainActivity)?.addFragment(RangeTestAddDeviceFragment.newInstance(RangeTestAddDeviceFragment.Companion.RequestType.ADD_DEVICES), true, true, MainActivity.Tab.SUPPORT)
            }

            // Next stays disabled while no device is listed.
            btNext.isEnabled = devices.size > 0
        })

        // A rename changes no entry count, so a full rebind of the current data is enough.
        viewModel.renamed.observe(viewLifecycleOwner, {
            (rvAddedDevices?.adapter as? RangeTestDeviceAdapter)?.notifyDataSetChanged()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so the same instance is returned to any fragment of this
        // activity asking for this class, and it survives this fragment's view.
        viewModel = ViewModelProvider(requireActivity()).get(RangeTestViewModel::class.java)
        viewModel.reset()
        isProcessPopUpShown = false
        tbRangeTestAddedDevices.addHeaderTitles(getString(R.string.range_test))
        tbRangeTestAddedDevices.setNavigationIcon(R.drawable.ic_back)
        tbRangeTestAddedDevices.setNavigationOnClickListener { activity?.onBackPressed() }
        btNext.setOnClickListener {
            performButtonNextAction()
        }
        btAddNewDevice.setOnClickListener {
           (activity as? MainActivity)?.addFragment(RangeTestAddDeviceFragment.newInstance(RangeTestAddDeviceFragment.Companion.RequestType.ADD_DEVICES), true, true, MainActivity.Tab.SUPPORT)
        }
        rvAddedDevices.layoutManager = LinearLayoutManager(requireActivity())
        // The adapter starts with the current list; later lists reach it through updateAdapter in
        // the observer.
        rvAddedDevices.adapter = RangeTestDeviceAdapter(devices, this, RangeTestDeviceConnection.AVAILABLE, shouldShowSettings = true)
    }

    override fun onSettingsClicked(deviceType: RangeTestDeviceConnection, position: Int) {
        // Null entries are ignored, so tapping settings on them does nothing.
        devices[position]?.let { rangeTestDevice ->
            if (context != null) {
                (activity as? MainActivity)?.addFragment(RangeTestDeviceDetailsFragment.newInstance(rangeTestDevice, position, RangeTestDeviceDetailsFragment.Companion.RequestType.ADDED_DEVICE_SCREEN), true, true, MainActivity.Tab.SUPPORT)
            }
        }
    }

    override fun onViewClicked(deviceType: RangeTestDeviceConnection, position: Int) {
    }

    /**
     * On the first press only the process dialog appears and nothing is validated; confirming it
     * calls this method again, which then runs the device checks. A Next press always needs both
     * an Envoy and an Solrovo or Encharge before the range test screen opens.
     */
    private fun performButtonNextAction() {
        Timber.i("Next button pressed")
        var isEnvoyPresent = false
        var isDalvazaOrEncharge = false
        devices.forEach { device ->
            Timber.i("Device is %s", device?.toString())
            // A device counts as an Envoy if either its type enum matches or its name equals the
            // enum constant's name; a null device matches nothing.
            if (device?.deviceType == RangeTestDeviceTypeEnum.Envoy || device?.deviceName == RangeTestDeviceTypeEnum.Envoy.name) {
                isEnvoyPresent = true
            }
            if (device?.deviceType == RangeTestDeviceTypeEnum.Solrovo || device?.deviceType == RangeTestDeviceTypeEnum.Encharge || device?.deviceName == RangeTestDeviceTypeEnum.Solrovo.name || device?.deviceName == RangeTestDeviceTypeEnum.Encharge.name) {
                isDalvazaOrEncharge = true
            }
        }
        // The Envoy check comes first, so when both kinds are missing only the Envoy error is
        // shown.
        if (isProcessPopUpShown) {
            if(!isEnvoyPresent) showErrorDialog(true)
            else if(!isDalvazaOrEncharge) showErrorDialog(false)
            else if(context != null)
                (activity as? MainActivity)?.addFragment(RangeTestFragment(), true, true, MainActivity.Tab.SUPPORT)
        }
        else {
            // First press shows the process steps; confirming it runs the checks again
            val infoText = resources.getStringArray(R.array.range_test_process_info).toCollection(ArrayList<String>())
            // Inflated with no parent because the dialog supplies its own container.
            val dialogView = layoutInflater.inflate(R.layout.dialog_range_test_process, null)
            dialogView?.let { view ->
                val stepCount = view.llProcessContainer.childCount
                // Steps are numbered from 1 and filled from the string array by index, so the
                // array needs at least as many entries as the container has children. With three
                // rows, they show 1, 2 and 3, and only the third hides its arrow.
                for (i in 1..stepCount) {
                    val text = infoText[i - 1]
                    view.llProcessContainer.getChildAt(i - 1).tvStepText.text = text
                    view.llProcessContainer.getChildAt(i - 1).tvStep.text = i.toString()
                    if (i == stepCount) {
                        view.llProcessContainer.getChildAt(i - 1).ivStepArrow.visibility = View.GONE
                    }
                }
            }
            // Not cancelable, so the only way out is OK, which calls this method again with the
            // flag already true.
            val alertDialog = AlertDialog.Builder(requireContext())
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_got_it) { dialog, _ ->
                    dialog.dismiss()
                    performButtonNextAction()
                }
                .create()
            // Set before showing so that the re-entry from OK takes the checking branch.
            isProcessPopUpShown = true
            alertDialog.show()
        }
    }

    // Runs on every visibility-hint change, whether it turns true or false, and asks the
    // repository to load requested devices from the database; if no database helper is returned,
    // nothing is requested.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        DatabaseHelper.getInstance(requireActivity())?.let { databaseHelper ->
            viewModel.repo.getRequestedDevice(databaseHelper)
        }
    }

    // true selects the missing-Envoy message; false selects the missing Solrovo or Encharge
    // message. The dialog only offers OK, which just closes it.
    private fun showErrorDialog(isEnvoyErrorRequired: Boolean) {
        android.app.AlertDialog.Builder(requireContext())
            .setMessage(getString(if (isEnvoyErrorRequired) R.string.no_envoy_dialog else R.string.no_encharge_solrovo_dialog))
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .show()
    }
}
