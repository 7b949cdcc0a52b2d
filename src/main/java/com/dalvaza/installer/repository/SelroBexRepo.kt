/*
 * Extends the base envoy repository with LiveData for firmware, provisioning, serial-number and
 * tunnel state. connectToEnvoy and getEnvoyStatus pass their own listeners to the base calls, so
 * the extra work here runs after the base call reports back. After a connection, the installed
 * packages are compared with the downloaded package-versions XML, and the downloaded versions are
 * read per folder. It then loads the last provision record and enqueues cellular, wireless and
 * tunnel requests, handing this repo to the callbacks. Loading messages are set around each step
 * and cleared with the no-argument setLoading().
 */
package com.dalvaza.installer.repository

import retrofit2.Call
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.AppConfig
import com.dalvaza.installer.model.data.EnvoyDiscoveryData
import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.model.data.FirmwareVersion
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.core.data.envoy.CellularResponse
import okhttp3.Headers
import okhttp3.ResponseBody
import org.simpleframework.xml.core.Persister
import timber.log.Timber
import java.net.HttpURLConnection
import java.util.regex.Pattern

open class SelroBexRepo : SelroBexBaseRepo() {

    // Previous Provision Details of Envoy
    val lastProvisionData = MutableLiveData<EnvoyProvisionDetail>()

    // False when the downloaded envoy package holds a newer firmware than the connected envoy, else true
    val isEnvoyFirmwareUptoDate = MutableLiveData<Boolean>()
    /**
     * Set to true in connectToEnvoy when no build time is stored for the default envoy package;
     * nothing in this class sets it back to false.
     */
    val shouldDownloadFirmware = MutableLiveData<Boolean>()

    // Returns the grid profile for the current envoy
    val currentEnvoyZalleRio = MutableLiveData<AgfProfilesResponse>()

    // Returns the latest available envoy firmware version that has been downloaded.
    val envoyFirmwareVersion = MutableLiveData<FirmwareVersion>()

    // Returns the latest available ensemble firmware version that has been downloaded.
    val ensembleFirmwareVersion = MutableLiveData<FirmwareVersion>()

    /**
     * Read from the ensemble_6_1 download folder, or from master_package when the master URL
     * override is on; ensemble7Dot0FirmwareVersion works the same way with ensemble_7_0.
     */
    val ensemble6Dot1FirmwareVersion = MutableLiveData<FirmwareVersion>()

    /**
     * Holds the IP and serial pair published by getEnvoySerialNumber; it is null after a
     * non-redirect error or when the info has no serial number.
     */
    val envoySerialNumberIp = MutableLiveData<EnvoyDiscoveryData>()

    val ensemble7Dot0FirmwareVersion = MutableLiveData<FirmwareVersion>()

    // Pair of whether the tunnel is open and whether the value comes from an update request
    val isTunnelConnectionOpen = MutableLiveData<Pair<Boolean, Boolean>>()

    enum class SelroBexType {
        ETHERNET, WIFI, CELLULAR, NONE;

        companion object
    }

    /**
     * Wraps the base connection with a listener. Once the base call reports back, with either
     * status, it fills the firmware, provisioning, cellular, wireless and tunnel state, then calls
     * the caller's listener with that same status.
     */
    override fun connectToEnvoy(context: Context, ip: String, serialNumber: String, requireHttps: Boolean, isRefreshRequest: Boolean, statusListener: StatusListener?) {
        super.connectToEnvoy(context, ip, serialNumber, requireHttps, isRefreshRequest, object : StatusListener{
            override fun onComplete(status: Boolean) {

                // Mark this envoy as eligible for firmware package download when no package build time is stored
                if (PreferencesManager.getInstance(context)?.getBuildTime(EnvoyFirmwareVersionInfo.ENVOY_DEFAULT.buildTimeKey) ?: 0L == 0L) {
                    shouldDownloadFirmware.value = true
                }

                // The installer uses the master package when the dev option "master url" is enabled
                val usingMasterPackageUrl = DevPreferencesManager.getInstance(context)?.overrideMasterUrl ?: false

                // Check if the current connected envoy's firmware version and downloaded package version are same
                envoyInfo.value?.let { physicalEnvoy ->
                    isEnvoyFirmwareUptoDate.value = !run updateCheck@{
                        try {
                            val validPartNumberList = AppConfig.createInstance(context).supportedPartNumbers

                            // The caret anchors only the 800 alternative, and find() takes the
                            // first match. For example, 800-00654-r08 yields 800-00654, which must
                            // then appear in supportedPartNumbers.
                            val pattern = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+")
                            // A missing device or part number throws here and is caught below,
                            // which marks the firmware as not up to date.
                            val matcher = pattern.matcher(physicalEnvoy.device!!.partNumber!!)
                            val matchingPartNumber = if (matcher.find()) {
                                matcher.group(0)
                            } else {
                                null
                            }

                            // An unsupported or unmatched part number skips the comparison and
                            // falls through to false, so such envoys are reported as up to date.
                            if (validPartNumberList.contains(matchingPartNumber)) {
                                val persister = Persister()
                                val envoyPackageVersionResponse: EnvoyPackageVersionsResponse? = try {
                                    persister.read(
                                        EnvoyPackageVersionsResponse::class.java,
                                        FileUtils.readFile(
                                            context,
                                            "envoy",
                                            EnvoyHelper.Files.PKG_VERSIONS.fileName
                                        )
                                    )
                                } catch (e: Exception) {
                                    null
                                }

                                // A missing or unreadable envoy package-versions file counts as an
                                // update being available.
                                if (envoyPackageVersionResponse == null) {
                                    return@updateCheck true
                                }

                                // Loop through the packages we've downloaded and their versions and compare against the packages that the gateway already has and their versions.
                                var appPackageUpdated = false
                                var otherPackagesChanged = false
                                // Only downloaded packages that list this envoy's full part
                                // number, and whose type does not contain full, are compared. A
                                // null downloaded package list throws and so also reports an
                                // update.
                                envoyPackageVersionResponse.packages?.let { pepPackages ->
                                    pepPackages.forEach { pepPackage ->
                                        pepPackage.platformPartNumbers?.let { platformPartNumbers ->
                                            physicalEnvoy.device?.let { device ->
                                                if (platformPartNumbers.contains(device.partNumber) && !pepPackage.type.contains("full")) {
                                                    physicalEnvoy.packages?.let { packages ->
                                                        packages.firstOrNull { envoyPackageInfo ->
                                                            envoyPackageInfo.name == pepPackage.type
                                                        }?.let { pkg ->
                                                            // The package exists on both the download and the gateway
                                                            if (Version(pepPackage.version).compareTo(Version(pkg.version)) >= 0) {
                                                                if (pepPackage.type.contains("app")) {
                                                                    appPackageUpdated = true
                                                                }

                                                                // Any matching package, app included, counts as
                                                                // changed when its version is newer or, at an equal
                                                                // version, its build differs. Rootfs builds compare
                                                                // as integers, so a non-numeric rootfs build throws
                                                                // and reports an update.
                                                                if (Version(pepPackage.version).compareTo(Version(pkg.version)) > 0 ||
                                                                    if (pepPackage.type.contains("rootfs")) {
                                                                        pepPackage.build.toInt() > pkg.build.toInt()
                                                                    } else {
                                                                        pepPackage.build != pkg.build
                                                                    }
                                                                ) {
                                                                    otherPackagesChanged = true
                                                                }
                                                            }
                                                        } ?: run {
                                                            // A downloaded package is not on the gateway, so an update is available
                                                            return@updateCheck true
                                                        }
                                                    } ?: run {
                                                        // A gateway with no package list, like a downloaded
                                                        // package with no platform part numbers, ends the
                                                        // check with an update available.
                                                        return@updateCheck true
                                                    }
                                                }
                                            } ?: run {
                                                return@updateCheck true
                                            }
                                        } ?: run {
                                            return@updateCheck true
                                        }
                                    }
                                } ?: throw Exception("The PEP packages are missing")

                                // If any app or other packages have changed then inform user of an update
                                return@updateCheck appPackageUpdated && otherPackagesChanged
                            }

                            false
                        } catch (ex: Exception) {
                            // Any exception from config, parsing or comparison is reported as not
                            // up to date.
                            true
                        }
                    }

                    // Get the downloaded firmware file version
                    envoyFirmwareVersion.value = getDownloadedFirmwareVersion(context, if (usingMasterPackageUrl) "master_package" else "envoy")

                    // Get the downloaded firmware file version
                    ensembleFirmwareVersion.value = getDownloadedFirmwareVersion(context, if (usingMasterPackageUrl) "master_package" else "ensemble")

                    ensemble6Dot1FirmwareVersion.value = getDownloadedFirmwareVersion(context, if (usingMasterPackageUrl) "master_package" else "ensemble_6_1")

                    ensemble7Dot0FirmwareVersion.value = getDownloadedFirmwareVersion(context, if (usingMasterPackageUrl) "master_package" else "ensemble_7_0")

                    // Get the currently installed firmware version
                    currentEnvoyFirmwareVersion.value = getFirmwareVersion(physicalEnvoy)
                }

                // Fetch details of last provisioned envoy
                lastProvisionData.value = currentEnvoySerialNumber.value?.let { serialNumber -> (context.applicationContext as ITKApplication).databaseHelper?.envoyProvisionDao()?.getProvisionDetails(serialNumber) }

                // Refreshes cellular info without a completion listener, unlike
                // fetchCellularDetail, whose listener clears the loader.
                fetchCellularInfo(context, null)

                // Fetch the wireless networks
                setLoading(context.getString(R.string.fetching_networks))
                val wirelessCall = EnvoyApiClientHelper.getClient(context)?.getWireless() as Call<Any>?
                wirelessCall?.enqueue(WirelessNetworksCallback(this@SelroBexRepo, context))

                // Fetch the tunnel connection status
                EnvoyApiClientHelper.getClient(context)?.tunnelConnectionStatus()?.enqueue(GetTunnelConnectionCallback(this@SelroBexRepo))

                // Both requests are enqueued asynchronously, so the fetching-networks loader is
                // cleared here before either reply arrives, and the caller's listener also fires
                // before those replies.
                setLoading()
                statusListener?.onComplete(status)
            }
        })
    }

    /**
     * Shows the fetching-cellular message and clears it once the base fetch completes, whatever
     * its success or response.
     */
    fun fetchCellularDetail(context: Context) {
        setLoading(context.getString(R.string.fetching_cellular_details))
        super.fetchCellularInfo(context, object : CallCompleteListener<CellularResponse> {
            override fun onComplete(success: Boolean?, response: CellularResponse?) {
                setLoading()
            }
        })
    }

    /**
     * Reads the package-versions XML from the given download folder and returns the first package
     * with platform am33 and type app. The result carries that version, the file's build time and
     * the folder name, or is null when the file is missing or unparseable or no such package
     * exists.
     */
    fun getDownloadedFirmwareVersion(context: Context, filePath: String): FirmwareVersion? {
        var firmwareVersion: FirmwareVersion? = null
        val persister = Persister()
        val envoyPackageVersionsResponse: EnvoyPackageVersionsResponse? = try {
            persister.read(
                EnvoyPackageVersionsResponse::class.java,
                FileUtils.readFile(
                    context,
                    filePath,
                    EnvoyHelper.Files.PKG_VERSIONS.fileName
                )
            )
        } catch (e: Exception) {
            null
        }
        envoyPackageVersionsResponse?.let { packageVersionsResponse ->
            packageVersionsResponse.packages?.firstOrNull { envoyPackageVersion -> "am33" == envoyPackageVersion.platform && "app" == envoyPackageVersion.type }?.let { envoyPackageVersion ->

                Version(envoyPackageVersion.version).toString()?.let { version ->
                    firmwareVersion = FirmwareVersion(
                        version,
                        packageVersionsResponse.buildTimeGMT,
                        filePath
                    )
                    return firmwareVersion
                }

            }
        }

        // Reached only when no matching package was found, so this returns null.
        return firmwareVersion
    }

    /**
     * Calls the caller's listener first. Then, if the base call left an envoyStatus, it resolves
     * the connection types from it, and finally it clears the loader.
     */
    override fun getEnvoyStatus(context: Context, statusListener: StatusListener?, showLoader: Boolean, callCompleteListener: CallCompleteListener<Boolean>?) {
        super.getEnvoyStatus(context, object : StatusListener {
            override fun onComplete(status: Boolean) {
                statusListener?.onComplete(status)
                envoyStatus.value?.let { envoyConn ->
                    // Get the connection type
                    getConnections(context, envoyConn)
                }
                setLoading()
            }
        }, showLoader, callCompleteListener)
    }

    /**
     * Requests the info XML from the envoy at envoyIp and publishes that IP with the parsed serial
     * number to envoySerialNumberIp.
     */
    fun getEnvoySerialNumber(context: Context, envoyIp: String) {
        EnvoyApiClientHelper.getClient(context, envoyIp).getInfo().enqueue(object : ApiCallback<ResponseBody>() {
            override fun onError(code: Int, errorResponse: Any?, headers: Headers?) {
                Timber.i("Couldn't fetch the envoy info - %s", code)

                // Comes from the A/B gated features and is false when preferences or any link in
                // that chain is missing.
                val entrezSupportEnabled = PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.allowEntrezSupport ?: false
                // 301: moved permanently
                if (code == HttpURLConnection.HTTP_MOVED_PERM && entrezSupportEnabled) {
                    Timber.i("Trying with https [Entrez]..")
                    // Entrez is stored as supported before the same request is repeated, and the
                    // loader stays set until that retry finishes.
                    PreferencesManager.getInstance(context)?.setEntrezSupported(true)

                    getEnvoySerialNumber(context, envoyIp)
                } else{
                    setLoading()
                    // Any other error clears the loader and publishes null, so observers see that
                    // the lookup failed.
                    envoySerialNumberIp.value = null
                }
            }

            override fun onSuccess(response: ResponseBody?, headers: Headers) {
                val responseBody = response
                try {
                    val persister = Persister()
                    val sourceReader = FileUtils.getStringFromResponseBody(responseBody)
                    val physicalEnvoy: PhysicalEnvoy? = persister.read(PhysicalEnvoy::class.java, sourceReader)
                    Timber.i("Envoy info details fetched : ${physicalEnvoy?.device?.serialNumber}")
                    // Published as null when the parsed info has no device or serial number.
                    envoySerialNumberIp.value = physicalEnvoy?.device?.serialNumber?.let { serialNumber ->
                        EnvoyDiscoveryData(
                            envoyIp,
                            serialNumber
                        )
                    }

                } catch (e: Exception) {
                    // A parse failure only logs and leaves envoySerialNumberIp unchanged, so
                    // observers get no new value.
                    Timber.e(e.localizedMessage)
                }
                setLoading()
            }
        })
    }


}
