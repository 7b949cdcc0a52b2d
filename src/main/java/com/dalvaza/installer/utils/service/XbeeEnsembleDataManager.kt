/*
 * Keeps one Bluetooth LE link to an XBee radio in an Encharge or Solrovo device and exchanges
 * protobuf requests with it over the XBee user-data relay. fetchDeviceData connects if needed and
 * then runs the poll, phase and inventory fetches. Their results are merged into
 * inventoryAndPollDeviceData, which is published as ensembleDeviceData, and the outcome goes to an
 * XBeeTaskUpdateListener on the main thread. Each fetch goes through fetchEnsembleDeviceData. It
 * installs a per-request listener in localRelayListener, which dataRelayListener feeds, and
 * suspends until that listener or awaitBleResponse resumes it. Per-item flags make each inventory
 * version load once per session, in a fixed chain. requestCommandsToBlackStart sends fixed CLI
 * debug commands over the same link.
 */
package com.dalvaza.installer.utils.service

import android.annotation.SuppressLint
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import com.digi.xbee.api.android.XBeeBLEDevice
import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener
import com.digi.xbee.api.models.XBeeLocalInterface
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.ble.EnchargeBLE
import com.dalvaza.installer.core.data.ble.XBeeEntity
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.DiscoveredDevices
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ble.EnchargeLiveStatistics
import com.dalvaza.installer.model.data.ble.DalvazaMatrix
import com.dalvaza.installer.model.data.ble.DalvazaUniqueIds
import com.dalvaza.installer.model.data.ble.EnsObjxMessage
import com.dalvaza.installer.model.data.ble.EnsembleDeviceData
import com.dalvaza.installer.model.data.ble.ZbMessage
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.toHexDecimalString
import com.google.protobuf.ByteString
import java.util.Date
import java.util.LinkedList
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * One shared instance is reached through the companion object, so all of this state is shared by
 * every caller within the process.
 */
class XbeeEnsembleDataManager : XBeeBleCommunicationManager() {

    /**
     * Open XBee connection; null means not connected, and fetchEnsembleDeviceData then returns
     * null at once without sending anything.
     */
    var xbeeDevice: XBeeBLEDevice? = null

    /**
     * Last published result; set to inventoryAndPollDeviceData after each fetchDeviceData run and
     * read as the fallback when a new poll fails.
     */
    var ensembleDeviceData: EnsembleDeviceData? = null

    /**
     * Target device: its serial number goes into poll and phase requests, and its deviceType
     * chooses the Solrovo or Encharge path and the poll group id.
     */
    var ensembleDevice: EnsembleDevice? = null

    /**
     * Listener for the request now in flight; dataRelayListener forwards every received relay
     * packet to it, and each new fetch replaces it, so replies reach only the latest request.
     */
    var localRelayListener: IUserDataRelayReceiveListener? = null
    /**
     * Built by initBleDevice from a scan result; fetchDeviceData and requestCommandsToBlackStart
     * report a connect failure when it is null.
     */
    var bleDevice: XBeeEntity? = null

    /**
     * stopScan does anything only while this is non-null; nothing here clears it after stopping.
     */
    var scanCallback: ScanCallback? = null

    @SuppressLint("StaticFieldLeak")
    var ctx: Context? = null

    /**
     * Phase chosen by the installer in fetchDeviceData; null when the phase text matched none of
     * the three resource strings, which turns off the phase correction.
     */
    private var itkEnchargePhase: EnsObjxMessage.EnchargePhase? = null

    /**
     * Single accumulator that outlives each call: a successful poll or inventory item is written
     * here and kept, so values from earlier calls stay until overwritten.
     */
    private val inventoryAndPollDeviceData: EnsembleDeviceData = EnsembleDeviceData()
    /**
     * Set back to false when setting up a fetch throws.
     */
    var cliResponseRecived: Boolean = false

    /**
     * Pre-incremented for each message in getRequestMessageBytes, so the first message is number
     * 1, then 2, and so on.
     */
    private var messageCounter = 0

    /**
     * Cleared after the first phase check that does not throw, even when no phase data came back,
     * so the check runs once.
     */
    private var shouldFetchSendEnchargePhase: Boolean = true

    /**
     * Solrovo inventory flags: each one clears when its version has been fetched non-null and also
     * unlocks the next item in the chain.
     */
    private var shouldFetchSolrovoAppVersion: Boolean = true
    private var shouldFetchSolrovoBootloaderVersion: Boolean = true
    private var shouldFetchSolrovoDmirVersion: Boolean = true
    private var shouldFetchSolrovoZbAppVersion: Boolean = true
    private var shouldFetchSolrovoZbBootloaderVersion: Boolean = true

    /**
     * Encharge inventory flags, with the same once-only, chained rule as the Solrovo ones, over
     * ten items.
     */
    private var shouldFetchEnchargeAppVersion: Boolean = true
    private var shouldFetchEnchargeBootloaderVersion: Boolean = true
    private var shouldFetchEnchargeDmirVersion: Boolean = true
    private var shouldFetchEnchargeZbAppVersion: Boolean = true
    private var shouldFetchEnchargeZbBootloaderVersion: Boolean = true
    private var shouldFetchEnchargeBmuVersion: Boolean = true
    private var shouldFetchEnchargePcuDmirVersion: Boolean = true
    private var shouldFetchEnchargePcuBank0AppVersion: Boolean = true
    private var shouldFetchEnchargePcuBank1AppVersion: Boolean = true
    private var shouldFetchEnchargeSwiftVersion: Boolean = true

    /**
     * Polls live statistics, which are decoded as EnchargeLiveStatistics, and logs the state of
     * charge when the poll succeeds.
     */
    private suspend fun fetchEnchargePollData(context: Context?) {
        Timber.i("PROTO - ------- pollData -------")
        Timber.i("#blackstart: Fetching Poll Data for : ${ensembleDevice?.serialNumber}")
        val request = EnsembleRequest.ENS_OBJ_MODEL_POLL_REQ
        val enchargePollDataVal = fetchEnsembleDeviceData<EnchargeLiveStatistics>(request)

        if(enchargePollDataVal==null){
            Timber.i("#blackstart: Error while Fetching Poll Data for : ${ensembleDevice?.serialNumber}")
        } else {
            Timber.i("#blackstart: Soc fetched for : ${ensembleDevice?.serialNumber} SOC value is ${enchargePollDataVal.bmuLiveStatistics.soc}")
        }

        // When the poll returns null, the previous poll data is kept, so a failed poll does not
        // erase the last good reading.
        val enchargePollData = enchargePollDataVal ?: ensembleDeviceData?.enchargePollData
        inventoryAndPollDeviceData.enchargePollData = enchargePollData
    }

    /**
     * Same as the Encharge poll but decoded as DalvazaMatrix, with the same fallback to the
     * previous value on null.
     */
    private suspend fun fetchSolrovoPollData(context: Context?) {
        Timber.i("PROTO - ------- pollData -------")
        val request = EnsembleRequest.ENS_OBJ_MODEL_POLL_REQ
        val solrovoPollDataVal = fetchEnsembleDeviceData<DalvazaMatrix>(request)
        val solrovoPollData = solrovoPollDataVal ?: ensembleDeviceData?.solrovoPollData
        inventoryAndPollDeviceData.solrovoPollData = solrovoPollData
    }

    /**
     * Builds the object-model message: version plus the current time in milliseconds, with one
     * request body chosen by request. It then serializes that message and wraps it as a
     * single-fragment AppMsgReq. Requests not listed get no body.
     */
    private fun getEnsRequestAppMessage(request: EnsembleRequest, uid: DalvazaUniqueIds.DalvazaUID?): ZbMessage.AppMsgReq {
        var ensObjMdlMessage = EnsObjxMessage.EnsObjMdlMessage.newBuilder()
            .setVer(EnsObjxMessage.ProtocolVer.VERSION_1_0)
            .setTimestamp(Date().time)
        Timber.i("ensObjMdlMessage: $ensObjMdlMessage")


        when (request) {
            EnsembleRequest.ENS_OBJ_MODEL_POLL_REQ -> {
                Timber.i("Poll Message Request")
                Timber.i("Device Type: ${getDeviceTypeId()}")
                // Poll body: device serial number plus group id 6 for Solrovo and 10 otherwise,
                // taken from getDeviceTypeId.
                ensObjMdlMessage = ensObjMdlMessage.setPollReq(
                    EnsObjxMessage.ObjModelPollReq.newBuilder()
                        .setSerialNum(ensembleDevice?.serialNumber)
                        .setDmGroupId(getDeviceTypeId())
                        .build()
                )

                Timber.i("ensObjMdlMessage poll request: ${ensObjMdlMessage.pollReq}")
            }

            // Inventory body: index -1 with the uid that names which component's version is asked
            // for; uid may be null here.
            EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ -> {
                Timber.i("Inventory Message Request")
                ensObjMdlMessage = ensObjMdlMessage.setInventoryReq(
                    EnsObjxMessage.ObjModelInventoryReq.newBuilder()
                        .setItemType(
                            EnsObjxMessage.InventoryItem.ItemType.newBuilder()
                                .setIndex(-1)
                                .setUid(uid)
                        )
                        .build()
                )

                Timber.i("ensObjMdlMessage inventory request: ${ensObjMdlMessage.inventoryReq}")
            }
            // These four cases send fixed CLI debug command strings in a CLIDebugReq rather than
            // an object-model query.
            EnsembleRequest.SET_OFF_GRID -> {
                Timber.i("#blackstart: PROTO BLE - >>>>> Command send to Encharge for Grid Request - qfle 0x0047B000")
                ensObjMdlMessage = ensObjMdlMessage.setCliDebugReq(
                    EnsObjxMessage.ObjModelCLIDebugReq.newBuilder()
                        .setRequest("qfle 0x0047B000")
                        .build()
                )
            }

            EnsembleRequest.BMC1 -> {
                Timber.i("#blackstart: PROTO BLE - >>>>> Command send to Encharge for bmc1 - bmuc 45 0")
                ensObjMdlMessage = ensObjMdlMessage.setCliDebugReq(
                    EnsObjxMessage.ObjModelCLIDebugReq.newBuilder()
                        .setRequest("bmuc 45 0")
                        .build()
                )
            }

            EnsembleRequest.BMC2 -> {
                Timber.i("#blackstart: PROTO BLE - >>>>> Command send to Encharge for bmc2 - bmuc 45 1")
                ensObjMdlMessage = ensObjMdlMessage.setCliDebugReq(
                    EnsObjxMessage.ObjModelCLIDebugReq.newBuilder()
                        .setRequest("bmuc 45 1")
                        .build()
                )
            }

            EnsembleRequest.RESET -> {
                Timber.i("#blackstart: PROTO BLE - >>>>> Command send to Encharge for reset - reset")
                ensObjMdlMessage = ensObjMdlMessage.setCliDebugReq(
                    EnsObjxMessage.ObjModelCLIDebugReq.newBuilder()
                        .setRequest("reset")
                        .build()
                )
            }
            // The phase query reuses the poll body with group id 5; fetchEnchargePhase decodes its
            // reply as EnchargeBLE.
            EnsembleRequest.ENS_OBJ_MODEL_ENCHARGE_PHASE_REQ -> {
                Timber.i("Encharge Phase Request")
                ensObjMdlMessage = ensObjMdlMessage.setPollReq(
                    EnsObjxMessage.ObjModelPollReq.newBuilder()
                        .setSerialNum(ensembleDevice?.serialNumber)
                        .setDmGroupId(5)
                        .build()
                )
            }

            else ->{}
        }

        val ensObjMdlMessageBuffer: ByteArray = ensObjMdlMessage.build().toByteArray()
        Timber.i("Ens Request App Message Byte Array: ${ensObjMdlMessageBuffer.toJson()}")
        // One fragment holds the whole payload: fragment 0 of 1, with maxBytes equal to the
        // payload length, for example 30 bytes giving maxBytes 30.
        return ZbMessage.AppMsgReq.newBuilder()
            .setFragNum(0)
            .setMaxBytes(ensObjMdlMessageBuffer.size)
            .setMaxFrags(1)
            .setPayloadBytes(ByteString.copyFrom(ensObjMdlMessageBuffer))
            .build()
    }

    /**
     * Wraps the app message in a numbered ZigbeeMsg and frames it for sending.
     */
    fun getRequestMessageBytes(request: EnsembleRequest, uid: DalvazaUniqueIds.DalvazaUID?): ByteArray {
        var appMessageRequest = ZbMessage.ZigbeeMsg.newBuilder()
            .setVer(ZbMessage.ProtocolVer.VERSION_1_0)
            .setMsgNum(++messageCounter)

        // Every request listed gets an app message body; any other request yields a ZigbeeMsg
        // carrying only version and message number.
        when (request) {
            EnsembleRequest.ENS_OBJ_MODEL_POLL_REQ,
            EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ,
            EnsembleRequest.SET_OFF_GRID,
            EnsembleRequest.BMC1,
            EnsembleRequest.BMC2,
            EnsembleRequest.RESET,
            EnsembleRequest.ENS_OBJ_MODEL_ENCHARGE_PHASE_REQ -> {
                Timber.i("Request ${request.name}, UID: ${uid?.name}")
                appMessageRequest =
                    appMessageRequest.setAppMsgReq(getEnsRequestAppMessage(request, uid))
                Timber.i("App Message Request: ${appMessageRequest.appMsgReq}")
            }
            else ->{}
        }

        val command: ByteArray = appMessageRequest.build().toByteArray()
        // Two extra bytes hold the frame header written below.
        val commandBytes = ByteArray(command.size + 2)

        var idx = 0
        // 0x0a is the protobuf key for field 1 sent length-delimited, (1 << 3) | 2 = 10.
        commandBytes[idx++] = 0x0a //Field tag 1 for app message
        // A single byte stands for the length, which matches a protobuf varint only while the
        // command is under 128 bytes. For example, a 40-byte command becomes 42 bytes: 0x0a, 40,
        // then the command.
        commandBytes[idx++] = command.size.toByte() //followed by size

        command.forEach { commandByte ->
            commandBytes[idx++] = commandByte
        }

        Timber.i("Request byte array: ${commandBytes.toJson()}")
        return commandBytes
    }

    /**
     * Sends a blackstart command and waits for its reply handling; the returned value is
     * discarded.
     */
    private suspend fun requestBlackstart(context: Context?, request: EnsembleRequest){
        if (xbeeDevice != null){
            fetchEnsembleDeviceData<Any>(request)
        }
    }

    /**
     * Reads the phase the Encharge reports and corrects it to the installer's phase when they
     * differ. Exceptions are logged and not rethrown.
     */
    private suspend fun fetchEnchargePhase(context: Context?){
        try {
            if (!shouldFetchSendEnchargePhase)
                return
            Timber.i("PROTO - ------- Encharge Phase -------")
            val request = EnsembleRequest.ENS_OBJ_MODEL_ENCHARGE_PHASE_REQ
            val enchargePhaseData = fetchEnsembleDeviceData<EnchargeBLE>(request)
            enchargePhaseData?.let {
                sendEnchargePhaseIfNotSame(it.phaseLine)
            }
            shouldFetchSendEnchargePhase = false
        } catch (exception: Exception){
            Timber.e("Error sending Encharge Phase: $exception")
        }
    }

    /**
     * Compares the reported phase number with itkEnchargePhase and sends a phase config only when
     * both are known and different.
     */
    private fun sendEnchargePhaseIfNotSame(phase: Int) {
        // A protobuf forNumber returns null for a number not in the enum, which then suppresses
        // sending.
        val enchargePhase = EnsObjxMessage.EnchargePhase.forNumber(phase)
        Timber.i("PROTO - >>>>> check Encharge Phase => (itkPhase, enchargePhase) = ($itkEnchargePhase, $enchargePhase)")
        if (itkEnchargePhase != null && enchargePhase != null && itkEnchargePhase != enchargePhase) {
            Timber.i("PROTO - >>>>> Encharge Phase Request Data")
            // The config carries the installer's phase: for example, if the device reports PHASE_A
            // and the installer picked PHASE_B, PHASE_B is sent.
            val byteArray = EnsObjxMessage.ObjModelEnchgSocConfigReq.newBuilder()
                .setPhase(itkEnchargePhase)
                .build()
                .toByteArray()
            Timber.i("PROTO - >>>>> Encharge Phase Request ${byteArray.toHexDecimalString()}")
            try {
                // Sent straight as relay data on the SERIAL interface, without the 0x0a framing or
                // a wait for a reply.
                xbeeDevice?.sendUserDataRelay(XBeeLocalInterface.SERIAL, byteArray)
            } catch (exception: Exception) {
                Timber.e(exception, "Exception while sending User Relay")
            }
        }
    }

    /**
     * Fetches the Encharge version items one by one in a separate IO coroutine and returns its
     * Job. Each item runs only after the one before it has succeeded. So a null result stops the
     * chain for this call, and the next call resumes at that item. For example, if the app version
     * succeeds and the bootloader fails, the bootloader is retried next time and the app version
     * is not.
     */
    private fun fetchEnchargeInventoryData(context: Context?, deviceData: EnsembleDeviceData) : Job {
        return CoroutineScope(Dispatchers.IO).launch {
            Timber.i("PROTO - ------- Call Encharge Inventory only once per session -------")
            // First item in the chain, so nothing gates it except its own flag.
            if (shouldFetchEnchargeAppVersion) {
                Timber.i("PROTO - ------- appVersion -------")
                deviceData.appVersion =
                    fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.E3_CHG_APP)
                if (deviceData.appVersion != null) {
                    shouldFetchEnchargeAppVersion = false
                    inventoryAndPollDeviceData.appVersion = deviceData.appVersion
                }
            }

            // Gated on the app version flag being cleared, and so on down the chain below.
            if (shouldFetchEnchargeBootloaderVersion && !shouldFetchEnchargeAppVersion) {
                Timber.i("PROTO - ------- bootLoaderVersion -------")
                deviceData.bootLoaderVersion =
                    fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.IBL_E3)
                if (deviceData.bootLoaderVersion != null) {
                    shouldFetchEnchargeBootloaderVersion = false
                    inventoryAndPollDeviceData.bootLoaderVersion = deviceData.bootLoaderVersion
                }
            }

            if (shouldFetchEnchargeDmirVersion && !shouldFetchEnchargeBootloaderVersion) {
                Timber.i("PROTO - ------- dmirVersion -------")
                deviceData.dmirVersion =
                    fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.E3_CHG_PARAM_DM)
                if (deviceData.dmirVersion != null) {
                    shouldFetchEnchargeDmirVersion = false
                    inventoryAndPollDeviceData.dmirVersion = deviceData.dmirVersion
                }
            }

            if (shouldFetchEnchargeZbAppVersion && !shouldFetchEnchargeDmirVersion) {
                Timber.i("PROTO - ------- zbAppVersion -------")
                deviceData.zbAppVersion = fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.ZIGBEE_RADIO)
                if (deviceData.zbAppVersion != null) {
                    shouldFetchEnchargeZbAppVersion = false
                    inventoryAndPollDeviceData.zbAppVersion = deviceData.zbAppVersion
                }
            }

            if (shouldFetchEnchargeZbBootloaderVersion && !shouldFetchEnchargeZbAppVersion) {
                Timber.i("PROTO - ------- zbBootLoaderVersion -------")
                deviceData.zbBootLoaderVersion =
                    fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.ZIGBEE_BOOT)
                if (deviceData.zbBootLoaderVersion != null) {
                    shouldFetchEnchargeZbBootloaderVersion = false
                    inventoryAndPollDeviceData.zbBootLoaderVersion = deviceData.zbBootLoaderVersion
                }
            }

            // BMU version, asked for with the BMU_APP uid.
            if (shouldFetchEnchargeBmuVersion && !shouldFetchEnchargeZbBootloaderVersion) {
                Timber.i("PROTO - ------- bmuVersion -------")
                deviceData.bmuVersion = fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.BMU_APP)
                if (deviceData.bmuVersion != null) {
                    shouldFetchEnchargeBmuVersion = false
                    inventoryAndPollDeviceData.bmuVersion = deviceData.bmuVersion
                }
            }

            if (shouldFetchEnchargePcuDmirVersion && !shouldFetchEnchargeBmuVersion) {
                Timber.i("PROTO - ------- pcuDmirVersion -------")
                deviceData.pcuDmirVersion = fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.PCU_DMIR)
                if (deviceData.pcuDmirVersion != null) {
                    shouldFetchEnchargePcuDmirVersion = false
                    inventoryAndPollDeviceData.pcuDmirVersion = deviceData.pcuDmirVersion
                }
            }

            if (shouldFetchEnchargePcuBank0AppVersion && !shouldFetchEnchargePcuDmirVersion) {
                Timber.i("PROTO - ------- pcuBank0AppVersion -------")
                deviceData.pcuBank0AppVersion =
                    fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.PCU_BANK0)
                if (deviceData.pcuBank0AppVersion != null) {
                    shouldFetchEnchargePcuBank0AppVersion = false
                    inventoryAndPollDeviceData.pcuBank0AppVersion = deviceData.pcuBank0AppVersion
                }
            }

            if (shouldFetchEnchargePcuBank1AppVersion && !shouldFetchEnchargePcuBank0AppVersion) {
                Timber.i("PROTO - ------- pcuBank1AppVersion -------")
                deviceData.pcuBank1AppVersion =
                    fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.PCU_BANK1)
                if (deviceData.pcuBank1AppVersion != null) {
                    shouldFetchEnchargePcuBank1AppVersion = false
                    inventoryAndPollDeviceData.pcuBank1AppVersion = deviceData.pcuBank1AppVersion
                }
            }

            // Last item; once it succeeds, every Encharge inventory flag is false and later calls
            // send no inventory requests.
            if (shouldFetchEnchargeSwiftVersion && !shouldFetchEnchargePcuBank1AppVersion) {
                Timber.i("PROTO - ------- swiftVersion -------")
                deviceData.swiftVersion = fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.USM)
                if (deviceData.swiftVersion != null) {
                    shouldFetchEnchargeSwiftVersion = false
                    inventoryAndPollDeviceData.swiftVersion = deviceData.swiftVersion
                }
            }

            Timber.i("Completed Fetching Encharge Data")
        }
    }

    /**
     * Solrovo version chain, following the same once-only, stop-on-null rule as the Encharge one,
     * with five items. The bootloader and Zigbee uids are the same as for Encharge.
     */
    private fun fetchSolrovoInventoryData(context: Context?, deviceData: EnsembleDeviceData): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            Timber.i("PROTO - ------- Call Solrovo Inventory only once per session -------")
            if (shouldFetchSolrovoAppVersion) {
                Timber.i("PROTO - ------- appVersion -------")
                deviceData.appVersion =
                    fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.E3_PWR_APP)
                if (deviceData.appVersion != null) {
                    shouldFetchSolrovoAppVersion = false
                    inventoryAndPollDeviceData.appVersion = deviceData.appVersion
                }
            }

            if (shouldFetchSolrovoBootloaderVersion && !shouldFetchSolrovoAppVersion) {
                Timber.i("PROTO - ------- bootLoaderVersion -------")
                deviceData.bootLoaderVersion =
                    fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.IBL_E3)
                if (deviceData.bootLoaderVersion != null) {
                    shouldFetchSolrovoBootloaderVersion = false
                    inventoryAndPollDeviceData.bootLoaderVersion = deviceData.bootLoaderVersion
                }
            }

            if (shouldFetchSolrovoDmirVersion && !shouldFetchSolrovoBootloaderVersion) {
                Timber.i("PROTO - ------- dmirVersion -------")
                deviceData.dmirVersion =
                    fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.E3_PWR_PARAM_DM)
                if (deviceData.dmirVersion != null) {
                    shouldFetchSolrovoDmirVersion = false
                    inventoryAndPollDeviceData.dmirVersion = deviceData.dmirVersion
                }
            }

            if (shouldFetchSolrovoZbAppVersion && !shouldFetchSolrovoDmirVersion) {
                Timber.i("PROTO - ------- zbAppVersion -------")
                deviceData.zbAppVersion = fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.ZIGBEE_RADIO)
                if (deviceData.zbAppVersion != null) {
                    shouldFetchSolrovoZbAppVersion = false
                    inventoryAndPollDeviceData.zbAppVersion = deviceData.zbAppVersion
                }
            }

            if (shouldFetchSolrovoZbBootloaderVersion && !shouldFetchSolrovoZbAppVersion) {
                Timber.i("PROTO - ------- zbBootLoaderVersion -------")
                deviceData.zbBootLoaderVersion =
                    fetchEnsembleDeviceData(EnsembleRequest.ENS_OBJ_MODEL_INVENTORY_REQ, DalvazaUniqueIds.DalvazaUID.ZIGBEE_BOOT)
                if (deviceData.zbBootLoaderVersion != null) {
                    shouldFetchSolrovoZbBootloaderVersion = false
                    inventoryAndPollDeviceData.zbBootLoaderVersion = deviceData.zbBootLoaderVersion
                }
            }
            Timber.i("Completed Fetching Solrovo Data")
        }
    }

    /**
     * Sends one request and suspends until a result is delivered; returns null at once without a
     * connection, or when setup throws.
     */
    private suspend inline fun <reified T> fetchEnsembleDeviceData(request: EnsembleRequest, uid: DalvazaUniqueIds.DalvazaUID? = null): T? {

        if (xbeeDevice == null) {
            return null
        }

        return suspendCancellableCoroutine { continuation ->
            try {
                // Shared between the relay listener and the sending coroutine
                val shouldWait = Ref.BooleanRef()
                val dataToSend = Ref.ObjectRef<ByteArray?>()
                val receivedPackets = LinkedList<ByteArray>()
                val packetCount = Ref.IntRef()

                // The listeners take an Any? continuation, so the type T stated by the caller must
                // match what the listener for this request resumes with.
                @Suppress("UNCHECKED_CAST")
                val anyContinuation = continuation as CancellableContinuation<Any?>
                // The poll's answer is the battery's statistics, which the poll listener decodes.
                localRelayListener = if (request == EnsembleRequest.ENS_OBJ_MODEL_POLL_REQ) {
                    EnchargePollDataRelayListener(request, this@XbeeEnsembleDataManager, anyContinuation, dataToSend, packetCount, receivedPackets, shouldWait, uid)
                } else {
                    FetchEnsembleDeviceDataListener(request, this@XbeeEnsembleDataManager, anyContinuation, dataToSend, packetCount, receivedPackets, shouldWait, uid)
                }

                // Sending and waiting run in a separate scope, not as a child of the caller; the
                // suspension ends only when the listener or awaitBleResponse resumes the
                // continuation.
                CoroutineScope(Dispatchers.IO).launch {
                    awaitBleResponse(request, uid, this@XbeeEnsembleDataManager, shouldWait, anyContinuation)
                }
            } catch (e: Exception) {
                // On a setup failure the listener is dropped and the caller gets null, resumed
                // only if it has not already been resumed or cancelled.
                cliResponseRecived = false
                Timber.e("Couldnt complete BLE fetch request with request $request and UID $uid: Exception: $e")
                localRelayListener = null
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            }
        }

    }

    /**
     * 6 for Solrovo; every other device type, including an unknown or null device, uses 10.
     */
    private fun getDeviceTypeId(): Int {
        return if (ensembleDevice?.deviceType == DeviceType.SOLROVO.value) {
            6
        } else {
            10
        }
    }

    /**
     * Drops the relay listener before disconnecting so no late packets are forwarded. The finally
     * block clears the device, the scan entity and the target even if disconnecting throws. After
     * that, initBleDevice must run again before the next connect.
     */
    fun disconnectBle() {
        try {
            if (xbeeDevice != null) {
                xbeeDevice?.removeUserDataRelayListener(dataRelayListener)
                disconnectBLE(xbeeDevice!!)
            }
        } catch (exception: Exception) {
            Timber.e(exception, "Exception while disconnect BLE Device")
        } finally {
            xbeeDevice = null
            bleDevice = null
            ensembleDevice = null
        }
    }

    /**
     * The only listener registered with the XBee device; when localRelayListener is null, packets
     * are logged and dropped.
     */
    private val dataRelayListener = IUserDataRelayReceiveListener {
        Timber.i("PROTO - <<<<< IUserDataRelayReceiveListener Response Received - ${it?.data?.toHexDecimalString()}")
        localRelayListener?.userDataRelayReceived(it)
    }

    /**
     * Starts an IO coroutine that connects, fetches and reports, and returns its Job. It returns
     * Unit when setup throws, after reporting FAILED_CONNECT_TO_XBEEE. In blackstart mode only the
     * poll runs for Encharge, and the link is closed afterwards.
     */
    fun fetchDeviceData(
        context: Context?, isBlackstart: Boolean, phase: String?, ensembleDevice: EnsembleDevice?,
        taskUpdateListener: XBeeTaskUpdateListener
    ): Any? {
        try {
            ctx = context
            // A null argument keeps the previously stored target device.
            ensembleDevice?.let {
                this@XbeeEnsembleDataManager.ensembleDevice = it
            }

            // Maps the phase text to an enum value by comparing it with localized resource
            // strings.
            itkEnchargePhase = when(phase) {
                context?.getString(R.string.phase_l1a) -> EnsObjxMessage.EnchargePhase.PHASE_A
                context?.getString(R.string.phase_l2b) -> EnsObjxMessage.EnchargePhase.PHASE_B
                context?.getString(R.string.phase_l3c) -> EnsObjxMessage.EnchargePhase.PHASE_C
                else -> null
            }
            Timber.i("#blackstart: Calling fetchDeviceData")
            return CoroutineScope(Dispatchers.IO).launch {

                // Local copy of bleDevice, so the connect uses a non-null value even if the field
                // changes.
                val entity = bleDevice
                if (entity == null) {
                    Timber.i("#blackstart: bleDevice is null  : ${ensembleDevice?.serialNumber}")
                    withContext(Dispatchers.Main) {
                        reportXbeeConnectFailure(taskUpdateListener)
                    }
                    return@launch
                }
                var error: BleError? = null
                // An already open connection is reused; otherwise it connects, and the relay
                // listener is registered only on a new connection.
                if (!(xbeeDevice != null && xbeeDevice!!.isOpen())) {
                    Timber.i("#blackstart: Connecting to Ble : ${ensembleDevice?.serialNumber}")
                    val (xDevice, err) = connectBLE(
                        context,
                        entity,
                        "030609"
                    )

                    xbeeDevice = xDevice
                    error = err

                    xbeeDevice?.addUserDataRelayListener(dataRelayListener)
                }

                if (error != null) {
                    Timber.i("BLE error: $error")
                    // On a connect error the device reference is cleared, except in blackstart
                    // mode.
                    if (!isBlackstart) {
                        xbeeDevice = null
                    }
                    withContext(Dispatchers.Main) {
                        reportDeviceConnectionError(ensembleDevice, taskUpdateListener, error)
                    }
                    return@launch
                }

                val ensembleData = EnsembleDeviceData()

                // Any deviceType other than Solrovo, including null, takes the Encharge path.
                if (ensembleDevice?.deviceType != DeviceType.SOLROVO.value)  {

                    fetchEnchargePollData(context)
                    if (!isBlackstart) {
                        fetchEnchargePhase(context)
                        // The inventory Job is not joined, so the report below can fire before the
                        // versions arrive. Because the same accumulator object is published,
                        // versions fetched later still appear in ensembleDeviceData.
                        fetchEnchargeInventoryData(context, ensembleData)
                    }

                } else {
                    fetchSolrovoPollData(context)
                    fetchSolrovoInventoryData(context, ensembleData)
                }
                // Publishes the accumulator object itself, so later writes to it are visible
                // through ensembleDeviceData.
                ensembleDeviceData = inventoryAndPollDeviceData

                if(isBlackstart) {
                    Timber.i("#blackstart: disconnecting after fetching soc for : ${ensembleDevice?.serialNumber}")
                    disconnectBle()
                }

                // Listener callbacks are delivered on the main thread.
                withContext(Dispatchers.Main) {
                    reportEnsembleDataFetched(ensembleDevice, taskUpdateListener)
                }

            }
        }
        catch (e: Exception) {
            Timber.i("#blackstart: Exception during poll request  : ${ensembleDevice?.serialNumber}")
            Timber.e("Something went wrong fetching device data: $e")
            taskUpdateListener.onTaskUpdate(XBeeTask.FAILED_CONNECT_TO_XBEEE)
        }
        return Unit
    }

    /**
     * Without a scan result, the name becomes "<UNKNOWN>", the address becomes the text "null" and
     * the RSSI becomes 0.
     */
    fun initBleDevice(scanResult: ScanResult?) {
        val deviceName = scanResult?.device?.name ?: "<UNKNOWN>"

        val bluetoothDevice = scanResult?.device
        bleDevice = XBeeEntity(deviceName,
            bluetoothDevice?.address.toString(),
            scanResult?.rssi ?: 0
        )
    }

    /**
     * Connects if needed, sends one blackstart command, then reports on the main thread. It
     * returns the Job, or Unit when launching throws.
     */
    fun requestCommandsToBlackStart(
        context: Context,
        request: EnsembleRequest,
        discoveredDevices: DiscoveredDevices,
        taskUpdateListener: XBeeTaskUpdateListener
    ) : Any? {

        try {
            return CoroutineScope(Dispatchers.IO).launch {
                val entity = bleDevice
                if (entity == null) {
                    Timber.i("#blackstart: bleDevice is null  : ${discoveredDevices.ensembleDevice?.serialNumber}")
                    withContext(Dispatchers.Main) {
                        reportXbeeConnectFailure(taskUpdateListener)
                    }
                    return@launch
                }

                // SET_OFF_GRID always starts from a fresh connection. entity was read before
                // disconnectBle cleared bleDevice, so the reconnect below still has its target.
                if(request == EnsembleRequest.SET_OFF_GRID) {
                    disconnectBle()
                }
                var error: BleError? = null
                if (!(xbeeDevice != null && xbeeDevice!!.isOpen())) {
                    Timber.i("#blackstart: Connecting to Ble for BlackStart : ${discoveredDevices.ensembleDevice?.serialNumber}")
                    val (xDevice, err) = connectBLE(
                        context,
                        entity,
                        "030609"
                    )

                    xbeeDevice = xDevice
                    error = err

                    xbeeDevice?.addUserDataRelayListener(dataRelayListener)
                }

                if (error != null) {
                    Timber.i("BLE error: $error")
                    // Unlike fetchDeviceData, the device reference is always cleared here on a
                    // connect error.
                    xbeeDevice = null
                    withContext(Dispatchers.Main) {
                        reportBlackstartConnectFailure(
                            discoveredDevices, taskUpdateListener, Ref.ObjectRef<BleError>().apply { element = error }
                        )
                    }
                    return@launch
                }

                // Executed is reported even when the fetch returned null because no reply came.
                requestBlackstart(context, request)
                withContext(Dispatchers.Main) {
                    reportBlackstartCommandExecuted(request, discoveredDevices, this@XbeeEnsembleDataManager, taskUpdateListener)
                }
            }
        }
        catch (exception: Exception) {
            Timber.e("Error sending Blackstart command: $exception")
            taskUpdateListener.onTaskUpdate(XBeeTask.REQUEST_FAILED)
        }
        return Unit
    }

    /**
     * Runs the suspending scan, with its arguments in another order, in an IO coroutine; the
     * default interval is 5000 ms.
     */
    fun scanForDevices(
        context: Context,
        isBlackstart: Boolean,
        ensembleDevice: EnsembleDevice?,
        scanInterval: Long = 5000L,
        taskUpdateListener: XBeeTaskUpdateListener
    ) : Job {
        return CoroutineScope(Dispatchers.IO).launch {
            this@XbeeEnsembleDataManager.scanForDevices(isBlackstart, ensembleDevice, context, scanInterval, taskUpdateListener)
        }
    }

    /**
     * Returns the result of cancelDiscovery when a scan callback is set, null when none is, and
     * Unit when stopping throws.
     */
    fun stopScan() : Any? {
        try {
            if (scanCallback != null) {
                Timber.i("#blackstart: Stop ble scan called")
                bluetoothAdapter?.bluetoothLeScanner?.stopScan(scanCallback)
                return bluetoothAdapter?.cancelDiscovery()
            }
        } catch (e: Exception) {
            Timber.e(e)
            return Unit
        }
        return null
    }

    companion object {
        /**
         * Created once, on first access, by XbeeEnsembleDataManagerFactory; Java callers see
         * instance() or the static getInstance().
         */
        @get:JvmName("instance")
        val instance: XbeeEnsembleDataManager by lazy(XbeeEnsembleDataManagerFactory)

        @JvmStatic
        fun getInstance(): XbeeEnsembleDataManager = instance
    }

    /**
     * Receives progress and result updates; data is optional and defaults to null.
     */
    interface XBeeTaskUpdateListener {
        fun onTaskUpdate(task: XBeeTask, data: Any? = null)
    }

}
