/*
 * Loads the user's grid profiles, then picks out the entries that match the user's country or
 * state. fetchGridProfiles stores the list in zalleRioData, fetchProfile reads the profile's
 * country and state, and callFirebaseGridProfilesApi fetches a default map keyed by country and
 * matches its ids against the stored list. The results go to nonEnsembleUserZalleRio and
 * ensembleUserZalleRio. The steps must run in that order, since matching reads zalleRioData.value.
 * Once isLoading is raised, the success chain finishes with a setLoading call at whichever step
 * stops it. insertGridProfilesIntoDb stands apart and replaces the database table with a given
 * list.
 */
package com.dalvaza.installer.view.gridprofiles

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import com.dalvaza.installer.view.base.BaseRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import timber.log.Timber

class GridProfilesRepo : BaseRepo() {

    /**
     * Holds the full response from the grid profiles call; the matching step reads its
     * gridProfiles list.
     */
    private val zalleRioData: MutableLiveData<GridProfilesResponse> = MutableLiveData()
    /**
     * Stored profile whose id equals the matched country or state entry's id; null when nothing
     * matches.
     */
    val nonEnsembleUserZalleRio: MutableLiveData<GridProfilesResponse.ZalleRio> = MutableLiveData()
    /**
     * Stored profile whose id equals the matched entry's ensembleId.
     */
    val ensembleUserZalleRio: MutableLiveData<GridProfilesResponse.ZalleRio> = MutableLiveData()

    val zalleRioDataRef: MutableLiveData<GridProfilesResponse>
        get() = zalleRioData

    fun fetchGridProfiles(context: Context?) {
        // A null context returns at once without touching isLoading.
        context ?: return

        Timber.i("Fetching Grid Profiles")

        if (NetworkUtility.isDeviceOnLine(context)) {
            // onSuccess does not clear this; it stays raised through the profile and default-map
            // steps.
            isLoading.value = true

            OAuth2ApiClientHelper.getInstance(context)?.getGridProfiles()?.enqueue(object :
                ApiCallback<GridProfilesResponse>() {
                override fun onSuccess(response: GridProfilesResponse?, headers: Headers) {
                    Timber.i("""
                        Grid profiles response size: ${response?.gridProfiles?.size}
                    """.trimIndent())

                    zalleRioData.value = response
                    // The profile lookup must start only after the list is stored, because the
                    // later matching reads zalleRioData.value.
                    fetchProfile(context)
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    isLoading.value = false
                    // A 404 gets its own message; every other code shares the generic one, and
                    // both log the code.
                    if (code == 404) {
                        Timber.i("User is neither a self-installer nor belongs to an Installer company")
                        errorText.setValue(context.getString(R.string.invalid_installer_error))
                    } else {
                        errorText.setValue(context.getString(R.string.unknown_error))
                    }

                    AnalyticsUtil.getInstance().logEvent(context, "grid_profile_loading_error",
                        Bundle().apply {
                            putString("error_code", code.toString())
                        })
                }
            })
        } else {
            isLoading.value = false
            networkError.value = context.getString(R.string.network_unavailable)
        }
    }

    fun fetchProfile(context: Context?) {
        context ?: return
        DalvazaHelper.fetchProfile(context, { isSuccess: Boolean?, data: Profile? ->
            Timber.i("Call Profile fetch request completed. isSuccess : $isSuccess, data present : ${data != null}")

            val profileCountry = data?.profileCountry
            val profileState = data?.profileState

            // With no country there is nothing to match, so the chain ends here and neither
            // matched value is written.
            if (profileCountry.isNullOrEmpty()) {
                setLoading()
            } else {
                Timber.i("""
                calling callFirebaseGridProfilesApi...
            """.trimIndent())
                callFirebaseGridProfilesApi(context, Pair(profileCountry, profileState))
            }
        }, false)
    }

    private fun callFirebaseGridProfilesApi(context: Context, profileCountryAndState: Pair<String, String?>) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            ApiClientHelper.createInstance(Utility.getEnvironment(context).versionHistoryUrl)
                .getDefaultZalleRio()
                .enqueue(object : ApiCallback<HashMap<String, GridProfilesResponse.ZalleRio>>() {
                    override fun onSuccess(response: HashMap<String, GridProfilesResponse.ZalleRio>?, headers: Headers) {
                        Timber.i("""
                            Total GridProfiles: ${zalleRioData.value?.gridProfiles?.size}
                        """.trimIndent())

                        // Matching needs an entry for the user's country; without one, both
                        // matched values are cleared.
                        if (response != null && response[profileCountryAndState.first] != null) {

                            val userCountryZalleRio = response[profileCountryAndState.first]
                            // Example: for country "X" and state "Y", the province entry under "Y"
                            // is used when present; with no provinces or no "Y", the country entry
                            // itself is used.
                            val userStateZalleRio =
                                userCountryZalleRio?.provinces?.get(profileCountryAndState.second) ?: userCountryZalleRio

                            Timber.i("""
                            userCountryZalleRio: ${userCountryZalleRio?.id}
                            userStateZalleRio: ${userStateZalleRio?.id}
                        """.trimIndent())

                            var nonEnsembleUserZalleRioToSet: GridProfilesResponse.ZalleRio? = null

                            // With no stored list the loop is skipped and the non-ensemble value
                            // becomes null. Ids rejected by isNullOrBlankOrNaOrNullString are
                            // never compared, and when several profiles match, the last one wins.
                            zalleRioData.value?.gridProfiles?.forEach { profile ->
                                if (!profile?.id.isNullOrBlankOrNaOrNullString()) {
                                    if (!userStateZalleRio?.id.isNullOrBlankOrNaOrNullString()) {
                                        if (profile?.id == userStateZalleRio?.id) {
                                            nonEnsembleUserZalleRioToSet = profile
                                        }
                                    }

                                    if (!userStateZalleRio?.ensembleId.isNullOrBlankOrNaOrNullString()) {
                                        if (profile?.id == userStateZalleRio?.ensembleId) {
                                            // Written only on a match, so without one this keeps
                                            // whatever value it had before.
                                            ensembleUserZalleRio.value = profile
                                        }
                                    }
                                }
                            }

                            nonEnsembleUserZalleRio.value = nonEnsembleUserZalleRioToSet

                        } else {
                            nonEnsembleUserZalleRio.value = null
                            ensembleUserZalleRio.value = null
                        }

                        setLoading()
                    }

                    // A failed default-map call leaves both matched values unchanged and sets no
                    // error text.
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        setLoading()
                    }
                })
        } else {
            setLoading()
        }
    }

    fun insertGridProfilesIntoDb(databaseHelper: DatabaseHelper?, gridProfiles: List<GridProfilesResponse.ZalleRio?>?) {
        // Runs in a new IO scope tied to no lifecycle, so the caller returns before the write
        // finishes.
        CoroutineScope(Dispatchers.IO).launch {
            databaseHelper?.let { databaseHelper ->
                val gridProfilesToInsert = gridProfiles ?: arrayListOf()

                // A null list becomes empty, so deleteAll still runs and the table ends up empty.
                databaseHelper.zalleRioDao().deleteAll()
                // Null entries are skipped; each other entry is converted to the database ZalleRio
                // type before insert.
                gridProfilesToInsert.forEach { zalleRio ->
                    if (zalleRio != null) {
                        databaseHelper.zalleRioDao().insert(ZalleRio.convert(zalleRio))
                    }
                }
            }
        }
    }
}
