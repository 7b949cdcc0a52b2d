/*
 * Backs the support screens by fetching FAQ topics, a community sign-on link, system-access
 * requests and gateway connections, and by picking guide documents and their "updated" labels from
 * the app config. Network results go into the LiveData and Event fields below, which observers
 * read. Each request sets a loading message before it is queued and clears it in both callbacks;
 * connectToEnvoy only does this when the device is online. A document is chosen in up to two
 * steps: first a regional branch from the user's profile, then a language entry from the device
 * locale. Date labels are built from that entry's last-updated value.
 */
package com.dalvaza.installer.view.support

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.support.DocumentCountry
import com.dalvaza.installer.core.data.support.DocumentData
import com.dalvaza.installer.core.data.support.DocumentRegion
import com.dalvaza.installer.model.data.CommunityResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.FAQResponse
import com.dalvaza.installer.model.data.wrapper.Event
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.systems.SiteDataRepo
import okhttp3.Headers
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import java.net.HttpURLConnection
import java.util.Locale

class SupportRepo : SiteDataRepo(), ISupportRepoInterface {
    /**
     * These fields are written only from the request callbacks in this class and are read by
     * whoever observes them.
     */
    val faqTopicsListResponse = MutableLiveData<List<FAQResponse>>()
    val communityResponse = Event<CommunityResponse>()
    val systemAccessResponse = MutableLiveData<Boolean>()
    val systemAccessError = MutableLiveData<String>()
    val connectToEnvoyResponse = MutableLiveData<EnSystem?>()
    val connectToEnvoyError = MutableLiveData<Boolean>()
    companion object {
        // The getter builds a new SupportRepo on every access, so two reads give separate
        // instances whose LiveData fields are not shared.
        val supportRepo: SupportRepo
            get() = SupportRepo()
    }

    fun getCommunitySSOLink(context: Context) {
        setLoading(context.getString(R.string.loading))
        val apiClientHelper = OAuth2ApiClientHelper.getInstance(context)
        val call = apiClientHelper?.getCommunityLink()
        call?.enqueue(object : ApiCallback<CommunityResponse>() {
            override fun onSuccess(response: CommunityResponse?, headers: Headers) {
                Timber.i("Response Success:")
                setLoading()
                // A null success body leaves communityResponse unchanged, while onError posts
                // null.
                response?.let { _data ->
                    communityResponse.value = _data
                }
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("Error :")
                setLoading()
                communityResponse.value = null
            }
        })
    }
    fun getFAQTopics(context: Context, language: String) {
        setLoading(context.getString(R.string.loading))
        val apiClientHelper = ApiClientHelper.createInstance(Utility.getEnvironment(context).versionHistoryUrl)
        apiClientHelper?.getFAQList(language)?.enqueue(object : ApiCallback<List<FAQResponse>>() {
            override fun onSuccess(response: List<FAQResponse>?, headers: Headers) {
                Timber.i("FAQResponse fetch sucess :$response")
                setLoading()
                // The response may be null here, but the error path posts an empty list, so
                // observers get a value either way.
                faqTopicsListResponse.value = response

            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                setLoading()
                Timber.i("FAQResponse fetch error $response")
                faqTopicsListResponse.value = emptyList()
            }
        })
    }
    fun requestSystemAccess(context: Context, params: String) {
            setLoading(context.getString(R.string.loading))
            val apiClientHelper = OAuth2ApiClientHelper.getInstance(context)
            val call = apiClientHelper?.requestSystemAccess(params)
            call?.enqueue(object : ApiCallback<ResponseBody>() {
                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    Timber.i("Response Success..")
                    // systemAccessResponse is only ever set to true, and only when a body is
                    // present; failures are reported through systemAccessError.
                    response?.let {
                        systemAccessResponse.value = true
                    }
                    setLoading()
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Error :")
                    // Codes 404 and 422 both show the site-not-found message; any other code shows
                    // the generic request-failed message.
                    when (code) {
                        404 -> {
                            systemAccessError.value = context.getString(R.string.site_not_found)
                        }
                        422 -> {
                            systemAccessError.value = context.getString(R.string.site_not_found)
                        }
                        else -> {
                            systemAccessError.value = context.getString(R.string.request_system_access_failed)
                        }
                    }
                    setLoading()
                }
            })
        }
    fun connectToEnvoy(context: Context, params: String) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            setLoading(context.getString(R.string.loading))
            val apiClientHelper = OAuth2ApiClientHelper.getInstance(context)
            val call = apiClientHelper?.connectToEnvoy(params)
            call?.enqueue(object : ApiCallback<EnSystem>() {
                override fun onSuccess(response: EnSystem?, headers: Headers) {
                    setLoading()
                    response?.let {
                        connectToEnvoyResponse.value = it
                    };
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    setLoading()
                    // A 401 sets connectToEnvoyError. For other codes, the error body is parsed as
                    // JSON and its "message" field is shown; if the body is not JSON or has no
                    // such field, the could_not_fetch_sites text is used. A null body with a
                    // non-401 code posts no error text.
                    if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        connectToEnvoyError.value = true
                    } else if (response != null) {
                        val json = try { JSONObject(response.toString()) } catch (e: JSONException) { null }
                        if (json != null && json.has("message")) {
                            networkError.value = json.get("message").toString()
                        } else {
                            networkError.value = context.getString(R.string.could_not_fetch_sites)
                        }
                    }
                    // Every error path, including 401, resets connectToEnvoyResponse to null.
                    connectToEnvoyResponse.value = null
                }
            })
        } else {
            // When offline, no call is made and no loading message is set.
            networkError.value = context.getString(R.string.no_internet_connection_retry)
        }
    }
    override fun getLastUpdatedDateForBestPractice(context: Context): String? {
        return getUpdatedOnDate(getBestPracticeUrl(context), context)
    }

    override fun getLastUpdatedDateForCtGuide(context: Context): String? {
        return getUpdatedOnDate(getCtGuideUrlData(context), context)
    }

    override fun getLastUpdatedDateForCommissioningGuide(context: Context): String? {
        return getUpdatedOnDate(getCommissioningGuideUrlData(context), context)
    }

    /**
     * Returns "updated today" when the day difference is zero. Otherwise it returns "updated on"
     * plus the last-updated value reformatted from dd-MM-yyyy to dd MMM yyyy. It returns null when
     * the document or the computed difference is null.
     */
    private fun getUpdatedOnDate(userGuide: DocumentData?, context: Context): String? {
        userGuide?.let { _data ->
            val daysDifference =
                DateUtils.calculateTimeDifferenceWithCurrentDate(_data.lastUpdated)
            return daysDifference?.let {
                if (it.toLong() == 0L) {
                    context.getString(R.string.updated_today)
                } else {
                    val lastUpdated =
                        DateUtils.getFormattedStringDateFromSrcFormatToOtherFormat(
                            _data?.lastUpdated,
                            "dd-MM-yyyy",
                            "dd MMM yyyy"
                        )
                    (context.getString(R.string.updated_on) + " " + lastUpdated)
                }
            }
        }
        return null
    }

    /**
     * Region-based guides first pick the NA, ROW or EMEA branch and then the language entry inside
     * it.
     */
    override fun getBestPracticeUrl(context: Context): DocumentData? {
        return getSupportUrlDataBasedOnRegion(context, getITKConfig(context)?.documentGuide?.bestPractices)
    }

    override fun getCtGuideUrlData(context: Context): DocumentData? {
        return getSupportUrlDataBasedOnRegion(context, getITKConfig(context)?.documentGuide?.ctGuide)
    }

    override fun getCommissioningGuideUrlData(context: Context): DocumentData? {
        return getSupportUrlDataBasedOnRegion(context, getITKConfig(context)?.documentGuide?.comissioningGuide)
    }
    override fun getControlCableData(context: Context): DocumentData? {
        return getSupportUrlDataBasedOnRegion(context, getITKConfig(context)?.documentGuide?.controlCable)
    }
    override fun getBatteyWiringUrl(context: Context): DocumentData? {
        return getSupportUrlDataBasedOnRegion(context, getITKConfig(context)?.documentGuide?.batteryWiring)
    }
    /**
     * Soft-starter, gateway troubleshooting and geo SKU documents skip the regional step and go
     * straight to the language selection.
     */
    override fun getSofStarterData(context: Context): DocumentData? {
        return getDataBasedOnCountry(context, getITKConfig(context)?.documentGuide?.softStarter)
    }
    override fun getGatewayTroubleshootingData(context: Context): DocumentData? {
        return getDataBasedOnCountry(context, getITKConfig(context)?.documentGuide?.gatewayTroubleShooting)
    }
    override fun getGeoSkuUrl(context: Context): DocumentData? {
        return getDataBasedOnCountry(context, getITKConfig(context)?.documentGuide?.geoSku)
    }
    /**
     * The branches are checked in order: NA first, then ROW, then EMEA. A profile that matches
     * none of them, or a missing profile, gives null.
     */
    private fun getSupportUrlDataBasedOnRegion(context: Context, documentRegion: DocumentRegion?): DocumentData? {
        getProfile(context)?.let { _profile ->
            val urlData: DocumentData? = when {
                _profile.isNASupportedCountry -> {
                    getDataBasedOnCountry(context,documentRegion?.na)
                }
                _profile.isRowSupportedCountry(context) -> {
                    getDataBasedOnCountry(context, documentRegion?.row)
                }
                _profile.isEmeaSupportedCountry(context) -> {
                    getDataBasedOnCountry(context, documentRegion?.emea)
                }
                else -> {
                    null
                }
            }
            urlData?.let { _data ->
                return _data
            }
        }
        return null
    }
    /**
     * The language comes from the default locale. Unlisted languages fall back to the en entry. A
     * missing profile returns null, even though the profile plays no part in which entry is
     * chosen.
     */
    private fun getDataBasedOnCountry(context: Context, country: DocumentCountry?): DocumentData? {
        getProfile(context)?.let { _profile ->
            val urlData = when (Locale.getDefault().language) {
                "en" -> country?.en
                "es" -> country?.es
                "fr" -> country?.fr
                "it" -> country?.it
                "nl" -> country?.nl
                "de" -> country?.de
                "pl" -> country?.pl
                "pt" -> {
                    // Portuguese uses pt_br when the locale country is BR (in any letter case) and
                    // pt otherwise.
                    val cCode = Locale.getDefault().country
                     if (cCode.equals("br", ignoreCase = true)) country?.pt_br else country?.pt
                }
                else -> country?.en
            }
            urlData?.let { _data ->
                return _data
            }
        }
        return null
    }
    /**
     * Returns true when the difference is at most seven days, so 3 gives true and 8 gives false; a
     * null difference gives false.
     */
    override fun isSupportItemNewlyAdded(addedDate: String): Boolean {
        val daysDifference =
            DateUtils.calculateTimeDifferenceWithCurrentDate(addedDate)
        return daysDifference?.let { difference ->
            return@let difference.toLong() <= 7L
        } ?: false
    }

    /**
     * Counts the range-test devices stored in the local database; a null result counts as 0.
     */
    suspend fun getRequestedDevicesSize(databaseHelper: DatabaseHelper): Int {
        val devices = databaseHelper.rangeTestDao().getAllRangeTestDevices()
        return devices?.size ?: 0
    }
}
