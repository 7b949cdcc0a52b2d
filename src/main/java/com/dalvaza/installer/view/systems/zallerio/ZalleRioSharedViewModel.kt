package com.dalvaza.installer.view.systems.zallerio

import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.GridProfilesDownloader
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.appendVersion
import com.dalvaza.installer.utils.prependAgf
import com.dalvaza.installer.utils.trimAgf
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.BaseViewModel
import com.dalvaza.installer.view.settings.zallerio.ZalleRioRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Shares the chosen grid profile between screens through selectedZalleRio. A null itkAppConfig
 * means no country is excluded from auto-selection.
 */
class ZalleRioSharedViewModel(application: Application, private val itkAppConfig: ITKAppConfig?) :
    BaseViewModel<ZalleRioRepo>(application, ZalleRioRepo()) {

    /**
     * Set only through postValue, so background coroutines can publish to it. If several values
     * are posted before the main thread runs, observers see only the last one.
     */
    val selectedZalleRio = MutableLiveData<SvmZalleRioResource>()

    private fun sendZalleRioBasedOnRoute(zalleRio: ZalleRio?, enSystem: EnSystem?) {
        // With no changeZalleRioParams the profile is still sent, with route NONE.
        val groute = enSystem?.changeZalleRioParams?.route ?: ZalleRioRoute.NONE
        sendZalleRio(SvmZalleRioResource(groute, zalleRio, enSystem))
    }

    /**
     * Tries the site region profile first, then the installer's saved profile. Returns null for a
     * null system or context, a missing address or country, or a country in gpSelectionCountries.
     */
    suspend fun getAutoSelectedZalleRio(
        enSystem : EnSystem?,
        context: Context?,
        envoyIndex: Int,
        forIntegratorGateway: Boolean): ZalleRio?
    {

        if (enSystem == null) {
            return null
        }
        if (context == null) {
            return null
        }
            enSystem.address?.let {
                val siteCountry = it.country ?: return null

                //if site.country contains values in gpSelectionCountries then return null as no need to auto-select grid profile
                itkAppConfig?.gpSelectionCountries?.let { gpSelectionCountries ->
                    if (gpSelectionCountries.contains(siteCountry)) {
                        Timber.i("getAutoSelectedZalleRio returning null as site country falls in  gpSelectionCountries list")
                        return null
                    }
                }

                //if site has solrovo then only dalvaza region profile, else dalvaza region non-ensemble profile will be saved.
                //however, integrator gateway uses only dalvaza region non-ensemble profile
                val solrovoCount = SystemUtils.getExpectedCountFromEnvoyIndex(enSystem, envoyIndex, DeviceType.SOLROVO)

                val isHavingSolrovo = solrovoCount > 0
                Timber.i("getAutoSelectedZalleRio isSolrovoPresent : $isHavingSolrovo, forIntegratorGateway : $forIntegratorGateway")
                // The ensemble profile applies only when an Solrovo is expected at this envoy and
                // the target is not an integrator gateway.
                val isEnsembleCondition = isHavingSolrovo && !forIntegratorGateway
                Timber.i("getAutoSelectedZalleRio isEnsembleCondition : $isEnsembleCondition")

                val databaseUtil = DatabaseUtil()
                val zalleRioFromDb = if (isEnsembleCondition) {
                    databaseUtil.getSiteRegionEnsembleZalleRio(enSystem, context)
                } else {
                    databaseUtil.getSiteRegionNonEnsembleZalleRio(enSystem, context)
                }
                //appending agf and version only to site region profiles.
                //installer grid profiles are left as they are.
                val siteZalleRio = appendVersion(prependAgf(zalleRioFromDb))

                Timber.i("getAutoSelectedZalleRio siteZalleRio : ${siteZalleRio?.id} ${siteZalleRio?.name}")
                // Only a non-null, non-empty id counts as a site region profile; otherwise the
                // installer profile is tried.
                if(siteZalleRio?.id.isNullOrEmpty().not()) {
                    //return here with siteZalleRio
                    Timber.i("getAutoSelectedZalleRio returning siteZalleRio")
                    return siteZalleRio
                }

                // if no site region grid profile,
                //next fetch installer grid profile based on conditions
                val installerZalleRio = if (isEnsembleCondition) {
                    Utility.getEnsembleUserZalleRio(context)?.let {
                        ZalleRio.convert(it)
                    }
                } else {
                    Utility.getNonEnsembleUserZalleRio(context)?.let {
                        ZalleRio.convert(it)
                    }
                }

                Timber.i("getAutoSelectedZalleRio returning installerZalleRio : ${installerZalleRio?.id} ${installerZalleRio?.name}")
                return installerZalleRio
            }
        // Reached when the system has no address.
        return null
    }


    fun sendZalleRio(svmState: SvmZalleRioResource) {
        Timber.d("sendZalleRio called for : route - ${svmState.route}, gpId - ${svmState.zalleRio?.id}, envoys size - ${svmState.system?.envoys?.size}")
        selectedZalleRio.postValue(svmState)
    }

    fun onSelectingRecommendedZalleRio(enSystem: EnSystem?, recommendedZalleRio : ZalleRio?, context: Context?, envoyIndex: Int, forIntegratorGateway: Boolean) = viewModelScope.launch {
        if (enSystem == null) return@launch

        setZalleRio(enSystem, recommendedZalleRio, context, envoyIndex, forIntegratorGateway)
    }

    /**
     * Returns without any event or update when systemId, envoys, the profile or its id is missing.
     * It also returns when integrator gateways are requested but the system has none.
     */
    fun setZalleRio(enSystem: EnSystem?, selectedZalleRio: ZalleRio?, context: Context?, envoyIndex: Int, forIntegratorGateway: Boolean) = viewModelScope.launch {
        if (enSystem == null) return@launch

        val systemId = enSystem.systemId ?: return@launch
        val envoys = enSystem.envoys ?: return@launch
        if(forIntegratorGateway && enSystem.integratorGateways == null) return@launch
        val grid = selectedZalleRio ?: return@launch
        if (grid.id == null) return@launch
        val changeZalleRioParams = enSystem.changeZalleRioParams
        // Without params the list is empty, so no integrator gateway matches and an empty list is
        // sent to the API.
        val envoySnList = changeZalleRioParams?.envoySnList ?: arrayListOf()

        val logEventBundle = Bundle()
        logEventBundle.putString("grid_id", grid.name)
        AnalyticsUtil.getInstance().logEvent(context, "grid_selected", logEventBundle)

        DalvazaEventManager.getInstance(context)?.logEvent(
            "envoy_grid_profile_selected",
            DalvazaEventParam(
                grid_profile_id = grid.id
            )
        )

        Timber.i("Call Envoys Api, Store ZalleRio In Database and Download it : Id - ${grid.id}")

        // Read once at selection time; the API callback below replaces it with the result it
        // reports.
        var isOffline = !NetworkUtility.isDeviceOnLine(context)

        // if not for integrator gateway then
        // if FilePath.GRID_PROFILES folder does not contain ${grid.id} file then download it,
        // then send the grid profile based on route
        if (forIntegratorGateway.not()) {
            // The stored file is named by grid.id, which keeps the agf prefix.
            if (FileUtils.existsFile(getApplication<Application>(), Constants.FilePath.GRID_PROFILES, grid.id!!).not()){
                //remove agf from id and version from name before downloading
                val downloadModel = grid.get()
                downloadModel?.id = downloadModel?.id?.trimAgf() ?: ""
                downloadModel?.name = downloadModel?.name?.replace(" (${downloadModel.version})","")
                GridProfilesDownloader.downloadProfile(getApplication<Application>(), downloadModel!!)
            }
            Timber.i("send gp profile based on route : id - ${grid.id}, route - ${enSystem.changeZalleRioParams?.route}")
            sendZalleRioBasedOnRoute(grid, enSystem)
        } else {
            // setting the gp to integrator gateways whose serial number is in envoySnList
            val integratorGateways = arrayListOf<IntegratorGateway>()
            enSystem.integratorGateways?.forEach {
                envoySnList.forEach { sn ->
                    if (it.serialNumber == sn) {
                        it.zalleRioId = selectedZalleRio.id
                        it.zalleRioName = selectedZalleRio.name
                        // Gateways are flagged offline from the first network check. The database
                        // write uses the value reported by the API.
                        if (isOffline) {
                            it.updatedOffline = true
                        }
                        integratorGateways.add(it)
                    }
                }
            }
            Timber.i("Grid profile selected Integrator Gateway list")
            // The database update, download and route send run only after this callback fires.
            repository.updateIntegratorGatewayWithApi(context, systemId, integratorGateways, selectedZalleRio) { online -> isOffline = !online
                CoroutineScope(Dispatchers.IO).launch {
                    if (context != null) {
                        // Writes the full integratorGateways list, not just the matched ones.
                        // Skipped entirely when context is null, so no profile is sent in that
                        // case.
                        DatabaseUtil().updateIntegratorGatewayAndSystem(context, listOf(enSystem), enSystem.integratorGateways!!, isOffline = isOffline) { _, _ ->
                            if (FileUtils.existsFile(context, Constants.FilePath.GRID_PROFILES, grid.id!!).not()){
                                //remove agf from id and version from name before downloading
                                val downloadModel = grid.get()
                                downloadModel.id = downloadModel.id.trimAgf()
                                downloadModel.name = downloadModel.name?.replace(" (${downloadModel.version})","")
                                GridProfilesDownloader.downloadProfile(context, downloadModel!!)
                            }
                            // Called from the IO thread; this is valid because sendZalleRio
                            // uses postValue.
                            sendZalleRioBasedOnRoute(grid, enSystem)
                        }
                    }
                }
            }
        }
    }
}
