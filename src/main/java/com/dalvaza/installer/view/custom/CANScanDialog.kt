/*
 * Runs a timed device scan in a dialog for an EnSystem. It shows progress, polls the view model
 * for the device list, updates found versus expected battery and controller counts, and hands the
 * last list to the view model when scanning ends. In onViewCreated, startScan resets the UI, then
 * initiateDevicePolling starts a five-minute CountDownTimer and the first refresh. Each refresh
 * result schedules the next through mHandler while mRunnable or timer is non-null. stopScan clears
 * both, so late callbacks stop rescheduling. The showResult observer then switches the UI to its
 * completed state.
 */
package com.dalvaza.installer.view.custom

import android.content.res.Resources
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.DialogCanscanBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlin.math.roundToInt
import timber.log.Timber

@AndroidEntryPoint
class CANScanDialog : Hilt_CANScanDialog() {

    /**
     * Set only by newInstance. Unlike enSystem, it is not put in the arguments bundle.
     */
    private var envoySerialNumber: String? = null
    private lateinit var binding: DialogCanscanBinding

    /**
     * The pending poll posted on mHandler. It is non-null only while a next refresh is scheduled.
     */
    var mRunnable: Runnable? = null
    /**
     * Delay in milliseconds between one refresh result and the next poll.
     */
    private val refreshDelay = 15000L
    private var timer: CountDownTimer? = null
    private var isTimerRunning = false

    /**
     * Latest converted scan result. It is kept so stopScan can pass it to
     * compareListAndAddToSystem.
     */
    var deviceListFromCanScan: EnsembleDevicesProvisionStatus? = null
    private lateinit var viewModel: EnvoyDetailViewModel
    private var enSystem: EnSystem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads enSystem back from the arguments, so it is also available when the fragment is
        // recreated from its arguments.
        if (arguments?.containsKey("SYSTEM") == true) {
            arguments?.getParcelable<EnSystem>("SYSTEM")?.let {
                enSystem = it
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogCanscanBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Dialog width is 90% of the screen width, for example 1080 px gives 972 px.
        val width = Resources.getSystem().displayMetrics.widthPixels
        dialog?.window?.setLayout((width * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        // Back press and outside taps cannot close the dialog. The bottom button is the only way
        // out.
        dialog?.setCancelable(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(this)[EnvoyDetailViewModel::class.java]

        // startScan runs first so the UI is reset before the timer's first onTick writes the
        // minutes left.
        startScan()
        // initiate polling for 5 mins or till user stop the scan
        initiateDevicePolling()

        binding.tvStopScan.setOnClickListener {
            // One button serves two roles, chosen by its current label. Once showResult relabels
            // it to ok or done, a click dismisses instead of stopping.
            if (binding.tvStopScan.text == getString(R.string.stop_scan)) {
                Timber.i("ITKCanScan - User Stopped the scan")
                stopScan(true)
            } else {
                Timber.i("ITKCanScan - Dismissing CAN scan dialog")
                dismiss()
            }
        }

        binding.tvRefresh.setOnClickListener {
            Timber.i("ITKCanScan - refresh clicked")
            startRefreshDeviceList()
        }

        // Only the "LOADING_CAN_SCAN" value shows the loading dialog, and null hides it. Other
        // non-null values change nothing.
        viewModel.loading.observe(viewLifecycleOwner) { loading: String? ->
            loading?.let {
                if (it == "LOADING_CAN_SCAN") {
                    DialogUtils.showDialog(activity, true, getString(R.string.loading))
                }
            } ?: run {
                DialogUtils.showDialog(activity, false, loading)
            }
        }

        // A null string means no extra message. Either way the scan UI switches to its completed
        // state.
        viewModel.showResult.observe(viewLifecycleOwner) { isAdditionalDeviceFoundString ->
            updateButtonBasedOnDeviceList(isAdditionalDeviceFoundString)
            binding.ivLoader.visibility = View.GONE
            binding.ivScanComplete.visibility = View.VISIBLE
            binding.tvScanningDevices.text = getString(R.string.scanning_complete)
            binding.tvMinutesLeft.visibility = View.GONE
            binding.tvRefresh.visibility = View.GONE
        }

        viewModel.error.observe(viewLifecycleOwner) { it?.run { showError(this) } }
    }


     private fun initiateDevicePolling() {
        // 5 mins timeout for scan
        timer = object : CountDownTimer(300_000L, 60_000L) {
            override fun onFinish() {
                isTimerRunning = false
                Timber.i("ITKCanScan - 5 mins timeout scan stopped and fetching final list")
                stopScan(true)
            }

            override fun onTick(millisUntilFinished: Long) {
                isTimerRunning = true
                // Rounds to the nearest minute, for example 119500 ms gives 1.99, which is shown
                // as 2.
                val minsRemaining = (millisUntilFinished.toDouble() / 60_000L).roundToInt()
                binding.tvMinutesLeft.text = resources.getQuantityString(R.plurals.number_of_min_left, minsRemaining, minsRemaining)
            }
        }
        timer?.start()
        // The first poll runs at once. Later polls come from the handler runnable.
        startRefreshDeviceList()
    }

    /**
     * Bound to the main looper, so delayed refreshes run on the UI thread where binding is
     * touched.
     */
    val mHandler : Handler = Handler(Looper.getMainLooper())

    private fun startRefreshDeviceList() {

        viewModel.refreshDeviceList { deviceList, _ ->
            if (mRunnable != null || timer != null) {
                // Removes any queued poll first. A manual refresh click therefore replaces the
                // pending chain instead of starting a second one.
                removeHandlerCallback()

                // poll again after the refresh delay
                mRunnable = Runnable {
                    startRefreshDeviceList()
                }
                // The next poll is scheduled before the result is read, so polling continues even
                // when deviceList is null.
                mRunnable?.let { mHandler.postDelayed(it, refreshDelay) }

                deviceList?.run {
                    Timber.i("ITKCanScan - deviceList result $this")
                    deviceListFromCanScan = toEnsembleDeviceStatus()

                    updateDeviceCountUI(deviceListFromCanScan)
                    // When usb reports autoScan false, scanning ends with false passed on, unlike
                    // the user and timeout paths.
                    this.usb?.run {
                        // if Envoy stopped the scan
                        if (autoScan == false) {
                            Timber.i("ITKCanScan - Envoy stopped the scan")
                            stopScan(false)
                        }
                    }
                }
            } else {
                Timber.i("ITKCanScan - Scan is already stopped")
            }
        }
    }

    /**
     * Clears the pending poll. Setting mRunnable to null also makes the guard in
     * startRefreshDeviceList fail once timer is null too.
     */
    fun removeHandlerCallback() {
        mRunnable?.run {
            mHandler.removeCallbacks(this)
        }
        mRunnable = null

    }


    /**
     * Errors are shown as a toast or an ErrorDialogFragment depending on error.show. Other values
     * are ignored.
     */
    private fun showError(error: Error) {
        when (error.show) {
            ErrorShow.TOAST -> {
                Utility.showToast(context, error.message)
            }
            ErrorShow.DIALOG -> {
                activity?.let { activity ->
                    val errorDialog = ErrorDialogFragment()
                    // The title depends on the error source: ENVOY errors get the envoy title, all
                    // others the server title.
                    errorDialog.mTitle = getString(if (error.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error)
                    errorDialog.mDescription = error.message
                    errorDialog.mPositiveButton = getString(R.string.okay)
                    errorDialog.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
                        override fun onPositiveButtonClicked() {
                            errorDialog.dismiss()
                        }
                    }

                    // Launched on the activity's fragment manager, and only while the fragment is
                    // attached to an activity.
                    DialogUtils.launchDialog(errorDialog, activity.supportFragmentManager, "")
                }
            }
            else -> { // NA
            }
        }
    }

    private fun startScan() {
        binding.run {
            ivLoader.visibility = View.VISIBLE
            ivScanComplete.visibility = View.GONE
            tvScanningDevices.text = getString(R.string.scanning_devices)
            tvMinutesLeft.visibility = View.VISIBLE
            tvRefresh.visibility = View.VISIBLE
            tvStopScan.text = getString(R.string.stop_scan)
            layoutAdditionalMessage.visibility = View.GONE

            // Shows 5 until the timer's first tick replaces it.
            tvMinutesLeft.text = getString(R.string.mins, 5)
            // Found counts start at zero. The expected counts come from enSystem and fall back to
            // 0 when it is null.
            tvBatteries.text = getString(R.string.scanning_iq_batteries_status, 0, enSystem?.expEnchargeCount ?: 0)
            tvSystemController.text = getString(R.string.scanning_solrovo_status, 0, enSystem?.expSolrovoCount ?: 0)
        }
    }

    /**
     * The flag is passed unchanged to the view model: true for a user stop or timeout, false when
     * the Envoy ended the scan.
     */
    private fun stopScan(stopScan: Boolean) {
        // The poll and timer are cleared before the comparison starts, so no further refresh
        // reschedules after this point.
        removeHandlerCallback()
        timer?.cancel()
        timer = null
        viewModel.compareListAndAddToSystem(deviceListFromCanScan, enSystem, envoySerialNumber,stopScan)
    }

    private fun updateButtonBasedOnDeviceList(isAdditionalDeviceFoundString: String?) {
        binding.run {
            // A non-null string means extra devices were reported. The message is shown and the
            // button reads ok, otherwise done.
            if (isAdditionalDeviceFoundString != null) {
                tvStopScan.text = getString(R.string.ok)
                layoutAdditionalMessage.visibility = View.VISIBLE
                tvAdditionalMessage.text = isAdditionalDeviceFoundString
            } else {
                tvStopScan.text = getString(R.string.done)
                layoutAdditionalMessage.visibility = View.GONE
            }
        }
    }

    private  fun updateDeviceCountUI(deviceListFromCanScan: EnsembleDevicesProvisionStatus?) {

        // Counts only non-null entries of the matching device type in READY state. For example,
        // two READY and one unready SOLROVO entries give 2.
        val solrovoCount = deviceListFromCanScan?.serialNums?.count { item -> item != null && (item.deviceType == DeviceType.SOLROVO.id && item.state == EnsemblePairingState.READY)} ?: 0
        val enchargeCount = deviceListFromCanScan?.serialNums?.count { item -> item != null && (item.deviceType == DeviceType.ENCHARGE.id && item.state == EnsemblePairingState.READY)} ?: 0
        binding.run {

            tvBatteries.text = getString(R.string.scanning_iq_batteries_status, enchargeCount, enSystem?.expEnchargeCount ?: 0)
            tvSystemController.text = getString(R.string.scanning_solrovo_status, solrovoCount, enSystem?.expSolrovoCount ?: 0)

        }
    }

    companion object {

        /**
         * enSystem goes into both the field and the arguments, while envoySerialNumber is only
         * assigned to the field.
         */
        fun newInstance(system: EnSystem?, envoySerialNumber: String): CANScanDialog {

            val args = Bundle()
            args.putParcelable("SYSTEM", system)

            val fragment = CANScanDialog()
            fragment.enSystem = system
            fragment.envoySerialNumber = envoySerialNumber
            fragment.arguments = args
            return fragment
        }
    }


}
