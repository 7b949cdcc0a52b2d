/*
 * Repository that exposes the version history list as LiveData, which VersionHistoryRepoCallback
 * sets after each fetch.
 */
package com.dalvaza.installer.repository

import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.VersionHistoryData
import com.dalvaza.installer.view.base.BaseRepo

class VersionHistoryRepo : BaseRepo() {
    val versionHistoryData = MutableLiveData<List<VersionHistoryData>>()
}
