/*
 * Supports the range test between installer devices. It builds the device pairs to test and the
 * ordered test steps, then turns per-device response maps into per-pair RSSI and packet error
 * figures. Response maps can be reduced to one interval with getRangeTestResponseObjectInInterval,
 * added onto a running total with getCurrentRunningResponseObject, checked with isValidResponse,
 * and written onto the matching pair by mapRangeTestResponse. getRangeTestSuccessFailure then
 * judges the pairs, letting Extender links cover a failed direct link. It also shows error
 * dialogs, picks the next screen and uploads stored results, deleting each one once the server
 * accepts it.
 */
package com.dalvaza.installer.utils.support

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.RangeTestDevice
import com.dalvaza.installer.model.data.RangeTestDeviceTypeEnum
import com.dalvaza.installer.model.data.RangeTestResponse
import com.dalvaza.installer.model.data.RangeTestResponsePair
import com.dalvaza.installer.model.data.RangeTestResultPayload
import com.dalvaza.installer.model.data.RangeTestStep
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.SupportViewModel
import com.dalvaza.installer.view.support.rangetest.RangeTestAddDeviceFragment
import com.dalvaza.installer.view.support.rangetest.RangeTestDeviceListFragment
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.ConcurrentModificationException

object RangeTestUtils {
    var isToolTipShown: Boolean = false

    /**
     * Wait time in milliseconds; isValidStartingResponse uses it in whole seconds.
     */
    private const val XBEE_WAIT_TIME = 10000

    /**
     * Each value carries the string resource of its dialog message; getErrorMessage supplies
     * format arguments for ONLY_ONE_ALLOWED, DEVICE_LIST_NO_VALID_DEVICES and
     * MAXIMUM_DEVICES_SELECTED.
     */
    enum class ErrorType(val stringRes: Int) {
        MAXIMUM_DEVICES_SELECTED(R.string.range_test_only_two_devices),
        SELECT_BOTH_TESTER_AND_NODE(R.string.range_test_select_tester_and_node_new),
        ONLY_ONE_ALLOWED(R.string.range_test_allowed_to_connect_only_one),
        DEVICE_LIST_NO_VALID_DEVICES(R.string.range_text_no_valid_device_dialog_new),
        INCOMPATIBLE_RANGE_TEST_DEVICE(R.string.incompatible_range_test_device_new),
        FAILED_TO_CONFIGURE_DEVICES(R.string.failed_to_configure_devices),
        FAILED_TO_DISCOVER_ENVOY(R.string.range_test_failed_to_discover_tester_new),
        FAILED_TO_DISCOVER_DEVICES(R.string.failed_to_discover_devices),
        RANGE_TEST_FAILED(R.string.range_test_failed_try_again)
    }

    /**
     * Weight given to an rssi sample in getRssi and getRunningRssi when its loopbackSuccess is
     * null.
     */
    private const val ROOT_RUNNING_RSSI = 1
    /**
     * DUMMY_RSSI and DUMMY_PER replace the measured values in mapRangeTestResponse when the
     * developer preference forceRangeTestFailure is set.
     */
    private const val DUMMY_RSSI = -65
    private const val DUMMY_PER = 6

    /**
     * Floor for a pair's per while the summed totalLoopbackTx of a response is below 30.
     */
    private const val PER_MIN_THRESHOLD = 7

    /**
     * One step per pairing of Envoy, Solrovo and Encharge, in this order; getSteps returns this
     * same list object, not a copy, and also falls back to it for unexpected device counts.
     */
    private val stepsForThreeDevices =
        arrayListOf(
            RangeTestStep(
                RangeTestDeviceTypeEnum.Envoy,
                RangeTestDeviceTypeEnum.Solrovo,
                false,
                true
            ),
            RangeTestStep(
                RangeTestDeviceTypeEnum.Envoy,
                RangeTestDeviceTypeEnum.Encharge,
                false,
                false
            ),
            RangeTestStep(
                RangeTestDeviceTypeEnum.Solrovo,
                RangeTestDeviceTypeEnum.Encharge,
                true,
                false
            )
        )

    /**
     * Used after a failed three-device test: the Extender is tested against each of the three
     * devices.
     */
    private val stepsForThreeDevicesAfterFailure =
        arrayListOf(
            RangeTestStep(
                RangeTestDeviceTypeEnum.Extender,
                RangeTestDeviceTypeEnum.Envoy,
                false,
                true
            ),
            RangeTestStep(
                RangeTestDeviceTypeEnum.Extender,
                RangeTestDeviceTypeEnum.Solrovo,
                false,
                false
            ),
            RangeTestStep(
                RangeTestDeviceTypeEnum.Extender,
                RangeTestDeviceTypeEnum.Encharge,
                false,
                false
            )
        )

    /**
     * Single step for two devices; getSteps overwrites its node with the chosen node type on each
     * call.
     */
    private val stepsForTwoDevices =
        arrayListOf(
            RangeTestStep(
                RangeTestDeviceTypeEnum.Envoy,
                RangeTestDeviceTypeEnum.Encharge,
                false,
                true
            )
        )

    /**
     * Two-device steps through the Extender; getSteps overwrites the node of the second step only,
     * so Extender to Envoy stays fixed.
     */
    private val stepsForTwoDevicesAfterFailure =
        arrayListOf(
            RangeTestStep(
                RangeTestDeviceTypeEnum.Extender,
                RangeTestDeviceTypeEnum.Envoy,
                false,
                true
            ),
            RangeTestStep(
                RangeTestDeviceTypeEnum.Extender,
                RangeTestDeviceTypeEnum.Encharge,
                false,
                false
            )
        )

    /**
     * Checks that every response in firstResponse, per key, is found in secondResponse (matched by
     * RangeTestResponse equality) with a loopbackSuccess not below the first one's, nulls counting
     * as 0. Example: first 12, second 10 gives false. Keys only in secondResponse are ignored, and
     * an empty firstResponse gives true.
     */
    fun compareResponses(
        firstResponse: HashMap<String, HashSet<RangeTestResponse>>,
        secondResponse: HashMap<String, HashSet<RangeTestResponse>>,
        commandCounter: Int
    ): Boolean {
        for (item in firstResponse.entries) {
            val actualResponseList = item?.value
            val currentResponseList = secondResponse[item.key]
            if (currentResponseList == null) {
                Timber.i("$commandCounter Current response set is null")
                return false
            }
            actualResponseList?.forEach { actual ->
                val currentResponse =
                    currentResponseList.find {
                        it == actual
                    }
                if (currentResponse == null) {
                    Timber.i("$commandCounter Current response is null")
                    return false
                }
                if ((currentResponse.loopbackSuccess ?: 0) < (actual?.loopbackSuccess ?: 0)) {
                    Timber.i(
                        "$commandCounter Current(${currentResponse.loopbackSuccess}) " +
                            "< Actual (${actual?.loopbackSuccess})"
                    )
                    return false
                }
            }
        }
        return true
    }

    /**
     * Accepts when loopbackSuccess is at least 10000 / 1000 = 10, so 9 fails and 10 passes; a null
     * count is treated as 0 and fails.
     */
    fun isValidStartingResponse(rangeTestResponse: RangeTestResponse): Boolean {
        return (rangeTestResponse.loopbackSuccess ?: 0) >= XBEE_WAIT_TIME / 1000
    }

    /**
     * Uploads stored range-test results when the device is online: all unsynced results when
     * systemId is null, otherwise those stored for that system. The database is queried on the
     * calling thread; only parsing and enqueueing run on Dispatchers.IO. Each result gets its own
     * SyncResultCallback, which deletes the row on success.
     */
    fun syncRangeTestResults(context: Context, systemId: Long? = null) {
        if (!NetworkUtility.isDeviceOnLine(context)) {
            return
        }
        val localDB = DatabaseHelper.getInstance(context)
        val rangeTestResultDao = localDB?.rangeTestResultDao()
        val pendingResults =
            if (systemId == null) {
                rangeTestResultDao!!.getUnSyncedRangeTest()
            } else {
                rangeTestResultDao!!.getRangeTestForSystem(systemId)
            }
        if (!pendingResults.isNullOrEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                pendingResults.forEach {
                    it?.let { rangeTestResult ->
                        try {
                            val rangeTestData =
                                Gson().fromJson(
                                    rangeTestResult.testPayload,
                                    RangeTestResultPayload::class.java
                                )
                            // With a null API client no call is made and the result stays stored.
                            val oAuthApi =
                                OAuth2ApiClientHelper.getInstance(context)?.updateRangeTest(rangeTestResult.systemId, rangeTestData)
                            oAuthApi?.enqueue(
                                SyncResultCallback(
                                    rangeTestResult,
                                    rangeTestResultDao
                                )
                            )
                        } catch (e: Exception) {
                            Timber.i(e)
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless activity is a MainActivity.
     */
    fun addRangeTestFragment(activity: Activity?, fragment: Fragment, toReplace: Boolean = false) {
        if (activity == null) {
            return
        }
        (activity as? MainActivity)?.addFragment(
            fragment,
            !toReplace,
            true
        )
    }

    /**
     * Copies the map and its sets, but the RangeTestResponse objects are the same instances, so
     * changing one (as the interval functions do) changes it in both maps. A
     * ConcurrentModificationException while iterating is logged and the partial copy built so far
     * is returned; null input gives null.
     */
    fun cloneRangeTestResponseMap(
        rangeTestResponseMap: HashMap<String, HashSet<RangeTestResponse>>?
    ): HashMap<String, HashSet<RangeTestResponse>>? {
        rangeTestResponseMap ?: return null
        val newRangeTestResponseMap = HashMap<String, HashSet<RangeTestResponse>>()
        try {
            rangeTestResponseMap.entries.forEach { item ->
                newRangeTestResponseMap[item.key] = newRangeTestResponseMap[item.key] ?: HashSet()
                item.value.forEach { response ->
                    newRangeTestResponseMap[item.key]?.add(response)
                }
            }
        } catch (e: ConcurrentModificationException) {
            Timber.i("ConcurrentModification while cloning ${e.localizedMessage}")
        }
        return newRangeTestResponseMap
    }

    /**
     * True when the profile supports either the Ensemble or the EMEA country check; a null profile
     * gives false for both.
     */
    fun shouldShowRangeTest(context: Context): Boolean {
        return (
            Profile.createInstance(context)?.isEnsembleSupportedCountry(context) == true ||
                Profile.createInstance(context)?.isEmeaSupportedCountry(context) == true
        )
    }

    /**
     * Turns two cumulative snapshots into counts for the interval between them: for each response
     * in the start map, the equal response in the final map gets loopbackSuccess and
     * totalLoopbackTx reduced by the start values and an rssi from getRssi. The final map's
     * objects are changed in place and put into the new map. Any key or response missing from the
     * final map returns null and discards partial work, because return inside forEach leaves the
     * whole function.
     */
    fun getRangeTestResponseObjectInInterval(
        rangeTestStartResponse: HashMap<String, HashSet<RangeTestResponse>>?,
        rangeTestFinalResponse: HashMap<String, HashSet<RangeTestResponse>>?
    ): HashMap<String, HashSet<RangeTestResponse>>? {
        rangeTestStartResponse ?: return null
        rangeTestFinalResponse ?: return null
        val rangeTestResponse = HashMap<String, HashSet<RangeTestResponse>>()
        rangeTestStartResponse.entries.forEach { item ->
            val startResponseList = item?.value
            val finalResponseList = rangeTestFinalResponse[item.key] ?: return null
            startResponseList?.forEach { startResponse ->
                val response = finalResponseList.find { it == startResponse }
                response ?: return null
                Timber.i(
                    "Loopback Success Counter -> Start : ${startResponse.loopbackSuccess} " +
                        "End : ${response.loopbackSuccess}"
                )
                Timber.i(
                    "Total Loopback Counter -> Start : ${startResponse.totalLoopbackTx} " +
                        "End : ${response.totalLoopbackTx}"
                )
                Timber.i("Rssi -> Start : ${startResponse.rssi} End : ${response.rssi}")
                // Must run before the counts below are subtracted, since getRssi weights by the
                // raw cumulative counts.
                response.rssi = getRssi(startResponse, response)
                response.loopbackSuccess = response.loopbackSuccess?.minus(startResponse.loopbackSuccess ?: 0)
                response.totalLoopbackTx = response.totalLoopbackTx?.minus(startResponse.totalLoopbackTx ?: 0)
                if (rangeTestResponse[item.key] == null) {
                    rangeTestResponse[item.key] = HashSet()
                }
                rangeTestResponse[item.key]?.add(response)
            }
        }
        return rangeTestResponse
    }

    /**
     * Adds an interval result onto a running total: each interval response's equal entry in
     * rangeTestFinalResponse gets the interval counts added and an rssi averaged by
     * getRunningRssi, again changing those objects in place. A null argument returns the other one
     * unchanged; a missing key or response returns null.
     */
    fun getCurrentRunningResponseObject(
        rangeTestFinalResponse: HashMap<String, HashSet<RangeTestResponse>>?,
        rangeTestIntervalResponse: HashMap<String, HashSet<RangeTestResponse>>?
    ): HashMap<String, HashSet<RangeTestResponse>>? {
        if (rangeTestIntervalResponse == null) {
            return rangeTestFinalResponse
        }
        if (rangeTestFinalResponse == null) {
            return rangeTestIntervalResponse
        }
        val rangeTestResponse = HashMap<String, HashSet<RangeTestResponse>>()
        rangeTestIntervalResponse.entries.forEach { item ->
            val startResponseList = item?.value
            val finalResponseList = rangeTestFinalResponse[item.key] ?: return null
            startResponseList?.forEach { startResponse ->
                val response = finalResponseList.find { it == startResponse }
                response ?: return null
                Timber.i(
                    "Loopback Success Counter -> Interval : ${startResponse.loopbackSuccess} " +
                        "End : ${response.loopbackSuccess}"
                )
                Timber.i(
                    "Total Loopback Counter -> Interval : ${startResponse.totalLoopbackTx} " +
                        "End : ${response.totalLoopbackTx}"
                )
                Timber.i("Rssi -> Interval : ${startResponse.rssi} End : ${response.rssi}")
                // Computed before the counts are summed so the weights are the two separate
                // counts.
                response.rssi = getRunningRssi(startResponse, response)
                response.loopbackSuccess = response.loopbackSuccess?.plus(startResponse.loopbackSuccess ?: 0)
                response.totalLoopbackTx = response.totalLoopbackTx?.plus(startResponse.totalLoopbackTx ?: 0)
                if (rangeTestResponse[item.key] == null) {
                    rangeTestResponse[item.key] = HashSet()
                }
                rangeTestResponse[item.key]?.add(response)
            }
        }
        return rangeTestResponse
    }

    /**
     * Average of the two rssi values weighted by their loopbackSuccess counts. Example: final -60
     * over 10 and interval -55 over 20 give (-600 - 1100) / 30 = -56, since integer division
     * truncates toward zero. A null count weighs 1 in the numerator but 0 in the denominator; a
     * null final rssi or final count, or a zero total, gives 0.
     */
    fun getRunningRssi(
        startResponse: RangeTestResponse,
        finalResponse: RangeTestResponse
    ): Int {
        val numerator =
            ((finalResponse.rssi)?.times((finalResponse.loopbackSuccess ?: ROOT_RUNNING_RSSI)))?.plus(
                (
                    (startResponse.rssi)?.times(
                        (startResponse.loopbackSuccess ?: ROOT_RUNNING_RSSI)
                    ) ?: 0
                )
            )
        val denominator =
            (finalResponse.loopbackSuccess)?.plus(startResponse.loopbackSuccess ?: 0)
        if (denominator != null && denominator != 0 && numerator != null) {
            return numerator / denominator
        }
        return 0
    }

    /**
     * Recovers the interval's mean rssi from two cumulative averages: (final rssi × final count −
     * start rssi × start count) / (final count − start count). Example: start -70 over 10 and
     * final -60 over 30 give (-1800 + 700) / 20 = -55. Equal counts, a null final count or a null
     * final rssi give 0.
     */
    fun getRssi(
        startResponse: RangeTestResponse,
        finalResponse: RangeTestResponse
    ): Int {
        val numerator =
            ((finalResponse.rssi)?.times((finalResponse.loopbackSuccess ?: ROOT_RUNNING_RSSI)))?.minus(
                (
                    (startResponse.rssi)?.times(
                        (startResponse.loopbackSuccess ?: ROOT_RUNNING_RSSI)
                    ) ?: 0
                )
            )
        val denominator =
            (finalResponse.loopbackSuccess)?.minus(startResponse.loopbackSuccess ?: 0)
        if (denominator != null && denominator != 0 && numerator != null) {
            return numerator / denominator
        }
        return 0
    }

    /**
     * Builds the empty result pairs for a test: with 2 devices one Envoy pair with the given node
     * type; with 3 devices the pairs Envoy–second, Envoy–Encharge and second–Encharge, where the
     * second device is Solrovo, or Encharge in EMEA. Any other count yields an empty list, and a
     * null context leaves device names null.
     */
    fun initRangeTestResponseObject(
        context: Context?,
        totalDevices: Int,
        node: RangeTestDeviceTypeEnum
    ): ArrayList<RangeTestResponsePair> {
        val rangeTestResponse = arrayListOf<RangeTestResponsePair>()
        val envoy = RangeTestDevice()
        envoy.deviceType = RangeTestDeviceTypeEnum.Envoy
        envoy.deviceName = context?.getString(RangeTestDeviceTypeEnum.Envoy.stringRes)
        val solrovo = RangeTestDevice()
        solrovo.deviceType = RangeTestDeviceTypeEnum.Solrovo
        solrovo.deviceName = context?.getString(RangeTestDeviceTypeEnum.Solrovo.stringRes)
        if (isRangeTestEMEA(context)) {
            solrovo.deviceType = RangeTestDeviceTypeEnum.Encharge
            solrovo.deviceName = context?.getString(RangeTestDeviceTypeEnum.Encharge.stringRes)
        }
        when (totalDevices) {
            2 -> {
                // For two devices the node argument replaces the Solrovo or EMEA choice made
                // above.
                solrovo.deviceType = node
                solrovo.deviceName = context?.getString(node.stringRes)
                rangeTestResponse.add(RangeTestResponsePair(envoy, solrovo))
            }
            3 -> {
                val encharge = RangeTestDevice()
                encharge.deviceType = RangeTestDeviceTypeEnum.Encharge
                encharge.deviceName = context?.getString(RangeTestDeviceTypeEnum.Encharge.stringRes)
                rangeTestResponse.add(RangeTestResponsePair(envoy, solrovo))
                rangeTestResponse.add(RangeTestResponsePair(envoy, encharge))
                rangeTestResponse.add(RangeTestResponsePair(solrovo, encharge))
            }
        }
        return rangeTestResponse
    }

    /**
     * Appends, after the existing pairs, one pair from a new Extender device to each distinct
     * device found in them, deduplicated by RangeTestDevice equality. Example: the three pairs of
     * a three-device test share three devices, so three Extender pairs are added for six in all.
     */
    fun addRangeExtenderToResponseObject(
        context: Context?,
        rangeTestResponse: ArrayList<RangeTestResponsePair>
    ) {
        val devices = hashSetOf<RangeTestDevice>()
        rangeTestResponse.forEach {
            devices.add(it.tester)
            devices.add(it.node)
        }
        val rangeExtender = RangeTestDevice()
        rangeExtender.deviceType = RangeTestDeviceTypeEnum.Extender
        rangeExtender.deviceName = context?.getString(RangeTestDeviceTypeEnum.Extender.stringRes)
        devices.forEach {
            rangeTestResponse.add(RangeTestResponsePair(rangeExtender, it))
        }
    }

    /**
     * A current snapshot is valid only when no count has dropped compared with the start snapshot
     * and, when given, the final snapshot. Null current or start responses are invalid; a null
     * final response skips the second check.
     */
    fun isValidResponse(
        rangeTestStartResponse: HashMap<String, HashSet<RangeTestResponse>>?,
        rangeTestFinalResponse: HashMap<String, HashSet<RangeTestResponse>>?,
        rangeTestCurrentResponse: HashMap<String, HashSet<RangeTestResponse>>?,
        commandCounter: Int
    ): Boolean {
        rangeTestCurrentResponse ?: return false
        rangeTestStartResponse ?: return false
        Timber.i("$commandCounter Comparing for invalid response with starting response")
        if (!compareResponses(rangeTestStartResponse, rangeTestCurrentResponse, commandCounter)) {
            return false
        }
        rangeTestFinalResponse?.let {
            Timber.i("$commandCounter Comparing for invalid response with final response")
            if (!compareResponses(rangeTestFinalResponse, rangeTestCurrentResponse, commandCounter)) {
                return false
            }
        }
        return true
    }

    /**
     * Returns one of the shared step lists, not a copy. For two devices it first writes node into
     * the step that tests it, so that change stays in the shared list for later callers; three
     * devices, or any other count, ignore node.
     */
    fun getSteps(
        totalDevices: Int,
        node: RangeTestDeviceTypeEnum,
        isFailure: Boolean
    ): ArrayList<RangeTestStep> {
        return when (totalDevices) {
            2 -> {
                // return two device steps
                if (isFailure) {
                    stepsForTwoDevicesAfterFailure.also {
                        it.getOrNull(1)?.node = node
                    }
                } else {
                    stepsForTwoDevices.also {
                        it.getOrNull(0)?.node = node
                    }
                }
            }
            3 -> {
                // return three device steps
                if (isFailure) {
                    stepsForThreeDevicesAfterFailure
                } else {
                    stepsForThreeDevices
                }
            }
            else -> {
                stepsForThreeDevices
            }
        }
    }

    /**
     * Without Extender pairs the test passes only when every pair is a successful link. With them,
     * each non-Extender pair must either succeed itself or have both its devices linked
     * successfully to the Extender; Extender pairs are not judged on their own. An empty list
     * passes.
     */
    fun getRangeTestSuccessFailure(rangeTestResponse: ArrayList<RangeTestResponsePair>): Boolean {
        return if (rangeTestResponse?.none { it.tester.deviceType == RangeTestDeviceTypeEnum.Extender || it.node.deviceType == RangeTestDeviceTypeEnum.Extender } == true) {
            !rangeTestResponse.any {
                !it.isSuccessLink()
            }
        } else {
            rangeTestResponse.filter {
                it.tester.deviceType != RangeTestDeviceTypeEnum.Extender &&
                    it.node.deviceType != RangeTestDeviceTypeEnum.Extender
            }.any {
                if (!it.isSuccessLink()) {
                    val linkWithRangeExtender1 =
                        it.tester.deviceType?.let { it1 ->
                            getLinkWithRangeExtender(
                                it1,
                                rangeTestResponse
                            )
                        }
                    val linkWithRangeExtender2 =
                        it.node.deviceType?.let { it1 ->
                            getLinkWithRangeExtender(
                                it1,
                                rangeTestResponse
                            )
                        }
                    // A missing Extender link counts as a failure through the != true checks.
                    linkWithRangeExtender1?.isSuccessLink() != true || linkWithRangeExtender2?.isSuccessLink() != true
                } else {
                    false
                }
            }.not()
        }
    }

    /**
     * First pair joining deviceType with the Extender in either direction, or null when there is
     * none.
     */
    private fun getLinkWithRangeExtender(
        deviceType: RangeTestDeviceTypeEnum,
        rangeTestResponse: ArrayList<RangeTestResponsePair>
    ): RangeTestResponsePair? {
        return rangeTestResponse.filter {
            deviceType == it.tester.deviceType && it.node.deviceType == RangeTestDeviceTypeEnum.Extender ||
                it.tester.deviceType == RangeTestDeviceTypeEnum.Extender && deviceType == it.node.deviceType
        }.getOrNull(0)
    }

    /**
     * Adds a placeholder to detectedDevices, in place, for each non-null requested device whose
     * serial number matches no detected device's first component. Placeholders keep the requested
     * name and type, take rssi -100 and isDetected false, and count as connected only when the
     * requested device is the coordinator.
     */
    fun getDevicesNotDiscovered(
        requestedDevices: List<RangeTestDevice?>,
        detectedDevices: HashSet<RangeTestDevice>
    ) {
        requestedDevices.filterNotNull().forEach { requestedDevice ->
            if (detectedDevices.none { (device, _, _) -> requestedDevice.serialNumber == device }) {
                // Add notFoundDevice list
                detectedDevices.add(
                    RangeTestDevice(
                        requestedDevice.serialNumber,
                        requestedDevice.deviceName,
                        isConnected = requestedDevice.isCoordinator,
                        isCoordinator = requestedDevice.isCoordinator,
                        rssi = -100,
                        deviceType = requestedDevice.deviceType,
                        xBeeMacAddress = "RngTstr/${requestedDevice.serialNumber}",
                        isDetected = false
                    )
                )
            }
        }
    }

    fun getParentTab(context: Context): MainActivity.Tab {
        return MainActivity.Tab.SUPPORT_NEW
    }

    /**
     * False when no profile instance can be created.
     */
    fun isRangeTestEMEA(context: Context?): Boolean {
        return Profile.createInstance(context)?.isEmeaSupportedCountry(context) ?: false
    }

    /**
     * Does nothing when context is null; otherwise shows an error dialog whose button is handled
     * by ShowErrorDialogListener. isTester chooses the device named in the message for the
     * selection errors.
     */
    fun showErrorDialog(
        errorType: ErrorType,
        context: Context?,
        fragment: Fragment,
        isTester: Boolean = false
    ) {
        context ?: return

        DialogUtils.showDialogRangeTest(
            fragment,
            true,
            getErrorMessage(errorType, context, isTester),
            R.drawable.ic_error,
            null,
            false,
            ShowErrorDialogListener(fragment)
        )
    }

    /**
     * The two selection errors name node_1 when isTester is true and node_2 otherwise, passing
     * that name for both format arguments; MAXIMUM_DEVICES_SELECTED is formatted with the limit 2.
     */
    private fun getErrorMessage(
        errorType: ErrorType,
        context: Context,
        isTester: Boolean
    ): String {
        return when (errorType) {
            ErrorType.ONLY_ONE_ALLOWED, ErrorType.DEVICE_LIST_NO_VALID_DEVICES -> {
                val device =
                    if (isTester) {
                        context.getString(R.string.node_1)
                    } else {
                        context.getString(
                            R.string.node_2
                        )
                    }
                context.getString(errorType.stringRes, device, device)
            }
            ErrorType.MAXIMUM_DEVICES_SELECTED -> context.getString(errorType.stringRes, 2)
            else -> context.getString(errorType.stringRes)
        }
    }

    /**
     * Writes one step's averaged result onto its response pair: rssi and packet error rate are
     * averaged over all responses in the map, and the responses become the pair's links. Nothing
     * changes when response is null or no pair matches the step; with an empty map only links is
     * replaced by an empty list.
     */
    fun mapRangeTestResponse(
        response: HashMap<String, HashSet<RangeTestResponse>>?,
        rangeTestResponse: ArrayList<RangeTestResponsePair>,
        devices: ArrayList<RangeTestDevice?>,
        step: RangeTestStep,
        context: Context?
    ) {
        response ?: return
        val currentResponse = getCurrentResponsePair(rangeTestResponse, step)
            ?: return
        // The averages start from zero and are divided by the link count, so only the current
        // samples add to the sum.
        var averageRssi = 0
        var averagePer = 0
        var links = ArrayList<RangeTestResponse>()
        // Node1 and Node2 are the first selected devices of each type; their xBee MACs are keyed
        // by the step's tester and node types.
        val node1 = devices.filterNotNull().filter { it.deviceType == RangeTestDeviceTypeEnum.Node1 }.getOrNull(0)
        val node2 = devices.filterNotNull().filter { it.deviceType == RangeTestDeviceTypeEnum.Node2 }.getOrNull(0)
        val xBeeDevices =
            hashMapOf<RangeTestDeviceTypeEnum?, String?>(
                Pair(step.tester, node1?.xBeeMacAddress),
                Pair(step.node, node2?.xBeeMacAddress)
            )
        response.keys.forEach { key: String ->
            response[key]?.forEach {
                averageRssi += it.rssi ?: 0
                averagePer += it.getPacketErrorRate()
                // Responses whose parent MAC is Node1's go to the front, each inserted at index 0
                // so they end up in reverse order; the others follow in iteration order.
                if (it.getParentMacAddress() == xBeeDevices[step.tester]) {
                    links.add(0, it)
                } else {
                    links.add(it)
                }
            }
        }
        // Sums totalLoopbackTx over the whole map; passing null skips the second map.
        val currentTotalLoopback = getCurrentTotalLoopback(response, null)
        val isForceRangeTestFailed =
            DevPreferencesManager.getInstance(context)?.forceRangeTestFailure ?: false
        if (links.isNotEmpty()) {
            currentResponse.rssi =
                if (isForceRangeTestFailed) {
                    DUMMY_RSSI
                } else {
                    averageRssi / links.size
                }
            currentResponse.per =
                when {
                    isForceRangeTestFailed -> {
                        DUMMY_PER
                    }
                    // Too few loopbacks to use the average: the pair's existing per is kept but
                    // raised to at least 7. Example: a stored per of 3 becomes 7, a stored 9 stays
                    // 9.
                    currentTotalLoopback < 30 -> {
                        if (currentResponse.per < PER_MIN_THRESHOLD) {
                            PER_MIN_THRESHOLD
                        } else {
                            currentResponse.per
                        }
                    }
                    else -> {
                        averagePer / links.size
                    }
                }
        }
        currentResponse.links = links
    }

    /**
     * Sums totalLoopbackTx over every response in both maps, nulls counting as 0; either map may
     * be null.
     */
    fun getCurrentTotalLoopback(
        rangeTestFinalResponse: HashMap<String, HashSet<RangeTestResponse>>?,
        rangeTestIntervalResponse: HashMap<String, HashSet<RangeTestResponse>>?
    ): Int {
        var response = 0
        rangeTestIntervalResponse?.forEach { entry: Map.Entry<String, HashSet<RangeTestResponse>> ->
            entry.value.forEach { response += it.totalLoopbackTx ?: 0 }
        }
        rangeTestFinalResponse?.forEach { entry: Map.Entry<String, HashSet<RangeTestResponse>> ->
            entry.value.forEach { response += it.totalLoopbackTx ?: 0 }
        }
        return response
    }

    /**
     * First pair whose devices match the step's tester and node types in either orientation.
     */
    fun getCurrentResponsePair(
        rangeTestResponse: ArrayList<RangeTestResponsePair>,
        step: RangeTestStep
    ): RangeTestResponsePair? {
        return rangeTestResponse.filter {
            (
                it.tester.deviceType == step.tester && it.node.deviceType == step.node
            ) || (it.tester.deviceType == step.node && it.node.deviceType == step.tester)
        }.getOrNull(0)
    }

    /**
     * Returns null when the device may be selected, or ONLY_ONE_ALLOWED when a device of the same
     * Node1 or Node2 type is already chosen; the boolean is true for Node1 and feeds
     * showErrorDialog's isTester.
     */
    fun shouldAllowSelectionOfDevice(
        device: RangeTestDevice,
        selectedDevices: ArrayList<RangeTestDevice?>
    ): Pair<ErrorType, Boolean>? {
        val isAnyNode1Selected = selectedDevices.any { it?.deviceType == RangeTestDeviceTypeEnum.Node1 }
        val isAnyNode2Selected = selectedDevices.any { it?.deviceType == RangeTestDeviceTypeEnum.Node2 }
        return when {
            isAnyNode1Selected && device.deviceType == RangeTestDeviceTypeEnum.Node1 -> {
                Pair(ErrorType.ONLY_ONE_ALLOWED, true)
            }
            isAnyNode2Selected && device.deviceType == RangeTestDeviceTypeEnum.Node2 -> {
                Pair(ErrorType.ONLY_ONE_ALLOWED, false)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Counts stored range-test devices on Dispatchers.IO, then adds the screen on the main thread:
     * the add-device screen when there are none or viewModel is null, otherwise the device list.
     */
    fun transitionToProperScreen(
        activity: Activity?,
        context: Context,
        viewModel: SupportViewModel?
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val localDB = DatabaseHelper.getInstance(context)
            val rangeTestDeviceListSize =
                viewModel?.getRangeTestDevicesSize(localDB) ?: 0
            withContext(Dispatchers.Main) {
                if (rangeTestDeviceListSize == 0) {
                    addRangeTestFragment(
                        activity,
                        RangeTestAddDeviceFragment.newInstance(
                            RangeTestAddDeviceFragment.Companion.RequestType.ADD_DEVICES
                        )
                    )
                } else {
                    addRangeTestFragment(activity, RangeTestDeviceListFragment())
                }
            }
        }
    }
}
