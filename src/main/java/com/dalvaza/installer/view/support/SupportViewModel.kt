/*
 * Connects the support screen to SupportRepo. It maps each SupportEnum to that type's repository
 * lookup and to a fixed local PDF file name. It passes the repository's own LiveData holders to
 * observers, so results from the request methods appear there. It downloads PDFs in the
 * background, and it shows an item only when an AB gate is on and the item has a URL.
 */
package com.dalvaza.installer.view.support

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.model.data.CommunityResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.FAQResponse
import com.dalvaza.installer.model.data.wrapper.Event
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.view.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class SupportViewModel(application: Application) :
    BaseViewModel<SupportRepo>(application, SupportRepo.supportRepo) {

    /**
     * The repository comes from the base class, which was given the SupportRepo.supportRepo
     * instance.
     */
    private val repo = this.repository
    /**
     * These fields point to the repository's own holder objects rather than to copies, so an
     * observer here sees any value the repository posts into them.
     */
    val faqLiveData: MutableLiveData<List<FAQResponse>> = repo.faqTopicsListResponse
    val communityLiveData: Event<CommunityResponse> = repo.communityResponse
    val requestSystemAccess: MutableLiveData<Boolean> = repo.systemAccessResponse
    val systemAccessError: MutableLiveData<String> = repo.systemAccessError
    val connectToEnvoyResponse: MutableLiveData<EnSystem?> = repo.connectToEnvoyResponse
    val connectToEnvoyError: MutableLiveData<Boolean> = repo.connectToEnvoyError

    /**
     * Any type other than BEST_PRACTICE or COMMISSIONING_GUIDE falls through to the CT guide file
     * name.
     */
    fun downloadIfNeeded(url: String, type: SupportEnum) {
        when (type) {
            SupportEnum.BEST_PRACTICE -> downLoadSupportFile(url, BEST_PRACTICE_FILENAME)
            SupportEnum.COMMISSIONING_GUIDE -> downLoadSupportFile(
                url,
                COMMISSIONINGG_GUIDE_FILENAME
            )

            else -> downLoadSupportFile(url, CT_GUIDE_FILENAME)
        }
    }

    fun getFAQTopicsList(language: String) {
        repo.getFAQTopics(getApplication(), language)
    }

    fun getCommunitySSOLink() {
        repo.getCommunitySSOLink(getApplication())
    }

    /**
     * This uses the same three-way split as downloadIfNeeded, so any other enum value reads the CT
     * guide's date.
     */
    fun getLastUpdatedDate(type: SupportEnum): String? {
        return when (type) {
            SupportEnum.BEST_PRACTICE -> repo.getLastUpdatedDateForBestPractice(getApplication())
            SupportEnum.COMMISSIONING_GUIDE -> repo.getLastUpdatedDateForCommissioningGuide(
                getApplication()
            )

            else -> repo.getLastUpdatedDateForCtGuide(getApplication())
        }
    }

    /**
     * The result is null when the repository has no data for the type.
     */
    fun getSupportUrl(type: SupportEnum): String? {
        return when (type) {
            SupportEnum.BEST_PRACTICE -> {
                repo.getBestPracticeUrl(getApplication())?.url
            }

            SupportEnum.COMMISSIONING_GUIDE -> {
                repo.getCommissioningGuideUrlData(getApplication())?.url
            }

            else -> {
                repo.getCtGuideUrlData(getApplication())?.url
            }
        }
    }

    /**
     * A type with no repository data counts as not new; otherwise the answer comes from
     * isSupportItemNewlyAdded applied to that entry's lastUpdated value.
     */
    fun isNewlyAdded(type: SupportEnum): Boolean {
        return when (type) {
            SupportEnum.BEST_PRACTICE -> {
                repo.getBestPracticeUrl(getApplication())
                    ?.let { repo.isSupportItemNewlyAdded(it.lastUpdated) } ?: false
            }

            SupportEnum.COMMISSIONING_GUIDE -> {
                repo.getCommissioningGuideUrlData(getApplication())
                    ?.let { repo.isSupportItemNewlyAdded(it.lastUpdated) } ?: false
            }

            else -> {
                repo.getCtGuideUrlData(getApplication())
                    ?.let { repo.isSupportItemNewlyAdded(it.lastUpdated) } ?: false
            }
        }
    }

    fun sendRequestSystemAccess(details: String) {
        repo.requestSystemAccess(getApplication(), details)
    }

    fun connectToEnvoy(queryParam: String) {
        repo.connectToEnvoy(getApplication(), queryParam)
    }

    /**
     * The download runs on Dispatchers.IO inside viewModelScope, so the work stops when the
     * ViewModel is cleared.
     */
    private fun downLoadSupportFile(url: String, file: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The check compares with true, so a null result from isPdf is handled the same as a
            // non-PDF URL and nothing is downloaded.
            if (FileUtils.isPdf(url) == true) {
                FileUtils.downloadFile(
                    getApplication(),
                    url,
                    SUPPORT_FOLDER,
                    file
                )
            } else {
                Timber.d("SupportViewModel", "File type is not PDF . failed to download")
            }
        }
    }

    /**
     * Both conditions must hold. For example, the gate is on but the URL is an empty string or
     * only spaces, so the result is false.
     */
    fun shouldDisplayOnUi(type: SupportEnum): Boolean {
        if (isABGatedForUserGuide()) {
            val url = getSupportUrl(type)
            if (url != null && url.isNotBlank()) {
                return true
            }
        }
        return false
    }


    /**
     * The gate key is fixed, so the user-guide gate is the same for all three support types.
     */
    private fun isABGatedForUserGuide(): Boolean {
        return AbGatingManager.isAbGatedFor(
            this.getApplication(),
            "ITK_GTM_SUPPORT"
        )
    }

    /**
     * This is a suspend function, so callers must invoke it from a coroutine.
     */
    suspend fun getRangeTestDevicesSize(databaseHelper: DatabaseHelper): Int =
        repo.getRequestedDevicesSize(databaseHelper)

    fun isABGatedForNewVideoLibrary(): Boolean {
        return AbGatingManager.isAbGatedFor(
            getApplication(),
            "ITK_GTM_VIDEO"
        )
    }

    /**
     * The file names are fixed, so downloading the same type again reuses the same name in
     * SUPPORT_FOLDER.
     */
    companion object {
        val SUPPORT_FOLDER : String= Constants.FilePath.SUPPORT
        val BEST_PRACTICE_FILENAME = "best_practice.pdf"
        val COMMISSIONINGG_GUIDE_FILENAME = "commission_guide.pdf"
        val CT_GUIDE_FILENAME = "ct_guide.pdf"
        val FILE_TYPE = "application/pdf"
    }
}
