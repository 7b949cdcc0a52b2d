/*
 * Wraps the support-case, bearer-token and site-search network calls. Each public method queues
 * one asynchronous request with enqueue and an ApiCallback, then hands the outcome to observers
 * through one of the MutableLiveData fields. Progress goes through isLoading, setLoading or
 * isSearching, and failures go through setError, none of which are declared in this class. Error
 * handling turns either a status in a parsed error body or the HTTP response code into a
 * string-resource message. getServiceManagerBearerToken only publishes the token it receives,
 * while the case calls read their token from PreferencesManager each time they build the header.
 */
package com.dalvaza.installer.view.support.cases

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.CaseDetails
import com.dalvaza.installer.model.data.BearerTokenResponse
import com.dalvaza.installer.model.data.CaseCreationError
import com.dalvaza.installer.model.data.CaseCreationResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.RecentCaseResponse
import com.dalvaza.installer.model.data.SearchCaseResponse
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.model.remote.SupportApiClientHelper
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseRepo

import okhttp3.Headers

import timber.log.Timber

class SupportCaseRepo : BaseRepo() {
    /**
     * Public and mutable, so code outside this class can read or change it. Within the class only
     * searchSiteByNameId and its callbacks change it, so a value above zero means site searches
     * are still pending.
     */
    var searchProgressCount = 0
    /**
     * Starts at 0 and only grows, so the first site search gets id 1 and each later search gets a
     * higher id than any reply still pending.
     */
    private var latestSiteSearchId = 0
    /**
     * Each of these fields keeps the last value set on it, so a new observer gets the most recent
     * result at once. The fields are replaced only when a new reply arrives and are never cleared
     * here.
     */
    val recentCasesResponse = MutableLiveData<RecentCaseResponse>()
    val caseDetailsResponse = MutableLiveData<CaseDetails>()
    val searchDetailsResponse = MutableLiveData<SearchCaseResponse>()
    val bearerTokenResponse = MutableLiveData<String>()
    val caseCreationResponse = MutableLiveData<CaseCreationResponse>()
    val siteSearchResponse = MutableLiveData<SystemsListData>()
    /**
     * Builds the header sent with every support-case call. If either the preferences instance or
     * its token is null, Kotlin string concatenation produces the text "bearer null" rather than
     * failing.
     */
    private fun getBearerTokenHeader(context: Context): String {
        return "bearer " + PreferencesManager.getInstance(context)?.serviceManagerToken
    }

    /**
     * Call API to create a new support case
     * @param context
     * @param siteId: system id
     * @param subject
     * @param description
     */
    fun createNewCase(context: Context?, siteId: String, subject: String, description: String) {
        // A null context ends the call before isLoading is set, so nothing is requested and no
        // observer sees a change.
        if (context == null) return
        // Set before the request and cleared as the first step of both callbacks, so observers see
        // loading only while the request is in flight.
        isLoading.setValue(true)
        SupportApiClientHelper.getInstance(context)?.createSupportCase(
            getBearerTokenHeader(context),
            siteId,
            subject,
            description
        )?.enqueue(object :
            ApiCallback<CaseCreationResponse?>() {
            override fun onSuccess(caseCreationResponse: CaseCreationResponse?, headers: Headers) {
                isLoading.setValue(false)
                Timber.i("createNewCase success response")
                // The qualifier is needed because the callback parameter has the same name as the
                // field and would otherwise shadow it.
                this@SupportCaseRepo.caseCreationResponse.setValue(caseCreationResponse)
                // The analytics event carries the inputs the caller passed rather than fields from
                // the response, and it is logged only on success.
                val bundle = Bundle()
                bundle.putString("system_id", siteId)
                bundle.putString("case_subject", subject)
                bundle.putString("case_description", description)
                AnalyticsUtil.getInstance().logEvent(context, "Support_Create_New_Case", bundle)
            }

            override fun onError(responseCode: Int, errorResponse: Any?, headers: Headers?) {
                isLoading.setValue(false)
                if (errorResponse != null) {
                    // The body's string form is read as JSON into CaseCreationError, whose status
                    // chooses the fallback message and whose messages are handed to formatError.
                    val caseCreationError: CaseCreationError = ServerHelper.gson.fromJson(
                        errorResponse.toString(),
                        CaseCreationError::class.java
                    )
                    Timber.i(
                        "createNewCase error response : %s",
                        caseCreationError.messages
                    )
                    // Maps the body status to a fallback. For example, status 401 gives
                    // err_authentication, 403 or 500 gives err_site_unavailable, and a null or any
                    // other status keeps unknown_error.
                    var defaultErrorMessage = context.getString(R.string.unknown_error)
                    val status = caseCreationError.status
                    if (status != null) {
                        if (status == 401) {
                            defaultErrorMessage = context.getString(R.string.err_authentication)
                        } else if (status == 403 || status == 500) {
                            defaultErrorMessage =
                                context.getString(R.string.err_site_unavailable)
                        }
                    }
                    // The server's messages and the chosen fallback both go to formatError, and
                    // the result is shown as a dialog.
                    setError(
                        ServerHelper.formatError(
                            context,
                            caseCreationError.messages, defaultErrorMessage
                        ),
                        Exception(caseCreationError.toString()),
                        ErrorShow.DIALOG, ErrorType.ENLIGHTEN
                    )
                } else if (responseCode == 500 || responseCode == 401 || responseCode == 403) {
                    // Reached only when there is no body and the code is 500, 401 or 403. The
                    // checks below pick err_authentication for 401 and err_site_unavailable for
                    // 403 or 500.
                    var defaultErrorMessage = context.getString(R.string.try_again_later)
                    if (responseCode == 401) {
                        defaultErrorMessage = context.getString(R.string.err_authentication)
                    } else if (responseCode == 403 || responseCode == 500) {
                        defaultErrorMessage = context.getString(R.string.err_site_unavailable)
                    }
                    setError(
                        ServerHelper.formatError(
                            context,
                            null,
                            defaultErrorMessage
                        ),
                        Exception(defaultErrorMessage),
                        ErrorShow.DIALOG, ErrorType.ENLIGHTEN
                    )
                } else {
                    // errorResponse is always null in this branch, because the first branch takes
                    // every non-null body. formatError therefore gets null together with the
                    // try_again_later fallback.
                    val defaultErrorMessage = context.getString(R.string.try_again_later)
                    setError(
                        ServerHelper.formatError(context, errorResponse, defaultErrorMessage),
                        Exception(Exception("Case creation API error :")),
                        ErrorShow.DIALOG, ErrorType.ENLIGHTEN
                    )
                }
            }
        })
    }

    fun getCasesDetails(context: Context, caseId: String) {
        val caseDetailMessage = context.getString(R.string.loading)
        // Starts a loading state that carries a message. Both callbacks call setLoading() with no
        // argument to end it.
        setLoading(caseDetailMessage)
        SupportApiClientHelper.getInstance(context)?.getSupportCaseDetails(
            getBearerTokenHeader(context),
            caseId
        )?.enqueue(object :
            ApiCallback<CaseDetails?>() {
            override fun onSuccess(cases: CaseDetails?, headers: Headers) {
                Timber.i("getCasesDetails response success")
                // The details are published before loading is cleared, so observers can see the
                // data while the loading state is still set.
                caseDetailsResponse.setValue(cases)
                setLoading()
                val bundle = Bundle()
                // The analytics id comes from the response's caseNumber, not the caseId argument.
                // It is null when the response body is null.
                bundle.putString("case_id", cases?.caseNumber)
                AnalyticsUtil.getInstance().logEvent(context, "support_case_details_fetched", bundle)
            }

            override fun onError(responseCode: Int, errorResponse: Any?, headers: Headers?) {
                setLoading()
                var defaultErrorMessage = context.getString(R.string.unknown_error)
                // Only 403 gets a specific message. The error body never reaches the user; it
                // appears only in the Exception text, and the message is shown as a toast.
                if (responseCode == 403) {
                    defaultErrorMessage = context.getString(R.string.err_failed_to_fetch_case_details)
                }
                setError(
                    defaultErrorMessage,
                    Exception("Unable to fetch case details : " + errorResponse),
                    ErrorShow.TOAST, ErrorType.ENLIGHTEN
                )
            }
        })
    }

    /**
     * Call API to get the recent support cases
     * @param context
     */
    fun getRecentCases(context: Context) {
        isLoading.setValue(true)
        // Sends only the bearer header, with no paging or filter arguments.
        SupportApiClientHelper.getInstance(context)?.getRecentSupportCases(getBearerTokenHeader(context))
            ?.enqueue(object :
            ApiCallback<RecentCaseResponse>() {
            override fun onSuccess(caseList: RecentCaseResponse?, headers: Headers) {
                Timber.i("getCasesList response success")
                // Set before isLoading is cleared, matching the order used in getCasesDetails.
                recentCasesResponse.setValue(caseList)
                isLoading.setValue(false)
            }

            override fun onError(responseCode: Int, errorResponse: Any?, headers: Headers?) {
                // A body that does not parse as the case-creation error shape is handled like no
                // body.
                val recentCasesError: CaseCreationError? = errorResponse?.let {
                    runCatching { ServerHelper.gson.fromJson(it.toString(), CaseCreationError::class.java) }.getOrNull()
                }
                if (recentCasesError != null) {
                    Timber.i("getRecentCases error response")
                    // For example, a body status of 500 gives err_contact_not_available, 403 gives
                    // err_contact_is_not_available, and any other or null status keeps
                    // unknown_error.
                    var defaultErrorMessage = context.getString(R.string.unknown_error)
                    val status = recentCasesError.status
                    if (status != null) {
                        if (status == 500) {
                            defaultErrorMessage =
                                context.getString(R.string.err_contact_not_available)
                        } else if (status == 403) {
                            defaultErrorMessage =
                                context.getString(R.string.err_contact_is_not_available)
                        }
                    }
                    // The error is shown on screen rather than as a dialog or toast.
                    setError(
                        ServerHelper.formatError(
                            context,
                            recentCasesError.messages,
                            defaultErrorMessage
                        ),
                        Exception(recentCasesError.toString()),
                        ErrorShow.ONSCREEN, ErrorType.ENLIGHTEN
                    )
                    // In this branch isLoading is cleared after setError, while the other branch
                    // clears it before building its message.
                    isLoading.setValue(false)
                } else {
                    // Without a parsable body, the same 500 and 403 mapping is applied to the HTTP
                    // response code instead.
                    isLoading.setValue(false)
                    var defaultErrorMessage = context.getString(R.string.unknown_error)
                    if (responseCode == 500) {
                        defaultErrorMessage =
                            context.getString(R.string.err_contact_not_available)
                    } else if (responseCode == 403) {
                        defaultErrorMessage =
                            context.getString(R.string.err_contact_is_not_available)
                    }
                    setError(
                        defaultErrorMessage,
                        Exception("Unable to fetch recent cases: $errorResponse"),
                        ErrorShow.ONSCREEN, ErrorType.ENLIGHTEN
                    )
                }
            }
        })
    }

    /**
     * Call bearer token API
     * @param context
     * @param username: service manager username
     * @param password: service manager password
     */
    fun getServiceManagerBearerToken(context: Context, username: String, password: String) {
        isLoading.setValue(true)
        // Uses the OAuth2 client with the username and password instead of the bearer header,
        // since this call is what obtains a token.
        OAuth2ApiClientHelper.getInstance(context)?.getBearerToken(username, password)
            ?.enqueue(object :
            ApiCallback<BearerTokenResponse>() {
            override fun onSuccess(
                bearerTokenResponse: BearerTokenResponse?,
                headers: Headers
            ) {
                isLoading.setValue(false)
                Timber.i("Bearer token response success..")
                // Publishes only the token string, which is null when the response body is null;
                // the qualifier again avoids the shadowing parameter.
                this@SupportCaseRepo.bearerTokenResponse.setValue(bearerTokenResponse?.token)
                AnalyticsUtil.getInstance()
                    .logEvent(context, "get_bearer_token_from_enlighten", null)
            }

            override fun onError(responseCode: Int, errorResponse: Any?, headers: Headers?) {
                isLoading.setValue(false)
                // Every failure gets the same unknown_error toast. The error body appears only in
                // the Exception text.
                val defaultErrorMessage = context.getString(R.string.unknown_error)
                setError(
                    defaultErrorMessage,
                    Exception(
                        "Unable to get bearer token : $errorResponse"
                    ),
                    ErrorShow.TOAST, ErrorType.ENLIGHTEN
                )
            }
        })
    }


    /**
     * Call API to search the support cases
     * @param context
     * @param textToFind: text to search the cases for
     */
    fun searchCasesDetails(context: Context, textToFind: String) {
        // Uses the separate searching flag rather than isLoading, so a case search does not set
        // the general loading state.
        isSearching().setValue(true)
        Timber.i("search Cases Details for : %s", textToFind)
        SupportApiClientHelper.getInstance(context)?.searchSupportCaseDetails(
            getBearerTokenHeader(context),
            textToFind
        )?.enqueue(object :
            ApiCallback<SearchCaseResponse?>() {
            override fun onSuccess(cases: SearchCaseResponse?, headers: Headers) {
                Timber.i("search Cases Details response success")
                isSearching().setValue(false)
                // Searching is cleared before the results are set, the reverse of the order in
                // getCasesDetails.
                searchDetailsResponse.setValue(cases)
            }

            override fun onError(responseCode: Int, errorResponse: Any?, headers: Headers?) {
                isSearching().setValue(false)
                val defaultErrorMessage = context.getString(R.string.unknown_error)
                // Failures are shown as a dialog with a generic message. The body appears only in
                // the Exception text.
                setError(
                    defaultErrorMessage,
                    Exception(
                        "Unable to search case details : $errorResponse"
                    ),
                    ErrorShow.DIALOG, ErrorType.ENLIGHTEN
                )
            }
        })
    }

    /**
     * Call getSystems API to search sites by name or id
     * @param context
     */
    fun searchSiteByNameId(context: Context, textToSearch: String) {
        Timber.i("searchSiteByNameId : %s", textToSearch)
        // Counts searches still in flight. Each call adds one here and its callback takes one
        // away. Each call also takes a new request id, and only the reply to the newest id is
        // published, so an older, slower search cannot overwrite the results of the newest query.
        // For example, type "ab" then "abc": the "abc" reply is shown whenever it lands, and the
        // "ab" reply is dropped.
        searchProgressCount++
        val requestId = ++latestSiteSearchId
        // Declared without a type, so Kotlin infers Nothing? and getSystems always receives null
        // for this argument.
        val deviceEids = null
        val summaryFields = "1,2,3,4,5"
        OAuth2ApiClientHelper.getInstance(context)?.getSystems(textToSearch, summaryFields, deviceEids)
            ?.enqueue(object :
                ApiCallback<SystemsListData>() {
                override fun onSuccess(systemsListData: SystemsListData?, headers: Headers) {
                    // Logs the number of systems, or null when the body or its list is null.
                    Timber.i("searchSitebyNameId - onSuccess : %s", systemsListData?.systems?.size)
                    searchProgressCount--
                    if (requestId == latestSiteSearchId) {
                        // Property syntax for setValue. Observers receive this only for the newest
                        // request id, as the comment above the counter explains.
                        siteSearchResponse.value = systemsListData
                    }
                    // orEmpty turns a null list into an empty one. Names are logged for every
                    // reply, including stale ones whose data was not published.
                    for (i in systemsListData?.systems.orEmpty()) {
                        Timber.i("searchSitebyNameId - onSuccess : Site - %s", i?.systemName)
                    }
                }

                override fun onError(responseCode: Int, errorResponse: Any?, headers: Headers?) {
                    Timber.i("searchSitebyNameId - onError")
                    // The error path must also decrement, or the count never returns to zero.
                    // Note that an error does not publish anything to siteSearchResponse, even
                    // when the count reaches zero.
                    searchProgressCount--
                    val defaultErrorMessage = context.getString(R.string.unknown_error)
                    // Unlike onSuccess, this path does not check requestId, so an error from an
                    // older search is still shown as a dialog.
                    setError(
                        defaultErrorMessage,
                        Exception(
                            "Unable to search case details : $errorResponse"
                        ),
                        ErrorShow.DIALOG, ErrorType.ENLIGHTEN
                    )
                }
            })
    }
}
