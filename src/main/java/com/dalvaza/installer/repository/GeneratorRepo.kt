/*
 * Holds the generator state that screens observe through LiveData and keeps the local generator
 * table in step with it. The two callbacks in this package call in once a server request ends: a
 * save calls saveGeneratorAssignmentLocally, which updates or inserts the row and copies the
 * settings into the shared site and system data, and a delete calls deleteGeneratorFromLocal. Each
 * method gets the DAO from DatabaseHelper and does nothing when the context, helper or DAO is
 * null.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.generator.Generator
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import timber.log.Timber

class GeneratorRepo : EnvoyInventoryRepo(), DatabaseUtil.OnBackgroundTaskComplete {

    var apiError = MutableLiveData<String>()
    var generatorSerialNumber = MutableLiveData<String>()
    val deviceDeleted = MutableLiveData<String>()
    var deviceUpdated = MutableLiveData<Boolean>()
    var alwaysOnData = MutableLiveData<Boolean>()
    var generatorStatus = MutableLiveData<String>()
    var generatorStatusError = MutableLiveData<String?>()
    var generatorStatusForToggleSwitch = MutableLiveData<String?>()
    var generatorStatusForToggleSwitchError = MutableLiveData<String?>()
    var generatorStatusChangingError = MutableLiveData<Pair<String, Boolean>>()
    val deviceDeletedError = MutableLiveData<String>()
    val deviceAddError = MutableLiveData<String>()

    /**
     * The row is marked rather than removed: the row whose id is sysId gets deletedOfflineFrom set
     * to that id and is written back, so it stays in the table. If no row matches, nothing
     * changes.
     */
    fun deleteGeneratorFromLocal(context: Context?, sysId: Long) {
        context?.let { it1 ->
            DatabaseHelper.getInstance(it1)?.generatorDao()?.let { genDao ->
                genDao.fetchGeneratorsById(sysId)?.let { generator ->
                    generator.deletedOfflineFrom = sysId
                    genDao.updateGenerator(generator)
                    Timber.i("Generator virtually deleted from local $generator")
                }
            }
        }

    }

    /**
     * The call is always passed on with no listener and offline support off, whatever the caller
     * passes.
     */
    override fun fetchEnvoyData(
        context: Context,
        listener: SelroBexBaseRepo.StatusListener?,
        offlineSupport: Boolean
    ) {
        super.fetchEnvoyData(context, null, false)
    }

    override fun onTaskComplete(operation: Int, result: Any?, success: Boolean) {
    }

    /*local helper methods*/
    fun saveGeneratorAssignmentLocally(
        context: Context?,
        offline: Boolean,
        gen: GeneratorSettings,
        generatorIdN: Long
    ) {
        var genCopy: GeneratorSettings
        context?.let {
            DatabaseHelper.getInstance(it)?.generatorDao()?.let { genDao ->

                val genLAlways: Generator? =
                    genDao.fetchGeneratorsById(generatorIdN)
                // An existing row stored under generatorIdN selects the update branch, and
                // anything else is inserted as a new row.
                if (genLAlways != null && genLAlways.sysId == generatorIdN) {
                    genCopy = gen
                    // Passing offline=true, as the save callback does after a server success,
                    // stores updatedOffline as false, and offline=false stores true.
                    genCopy.updatedOffline = !offline
                    val generator: Generator = Generator.convert(genCopy)
                    // Keying the entity by generatorIdN makes the write land on that system's row.
                    generator.sysId = generatorIdN
                    SiteDataManager.getInstance().site?.let { site ->
                        site.generators = gen
                    }
                    // Setting value directly means this method must run on the main thread, and
                    // observers hear of the change before the DAO write below.
                    deviceUpdated.value = true
                    systemData.value?.let { systemData ->
                        systemData.generators = gen

                    }
                    genDao.updateGenerator(generator)

                } else {                  //add
                    genCopy = gen
                    genCopy.createdOffline = !offline
                    val generator: Generator = Generator.convert(genCopy)
                    generator.sysId = generatorIdN
                    SiteDataManager.getInstance().site?.let { site ->
                        site.generators = gen
                    }
                    systemData.value?.let { systemData ->
                        systemData.generators = gen

                    }
                    deviceUpdated.value = true
                    genDao.insert(generator)
                }
            }
        }
    }
}
