/*
 * Decides whether adding devices of one type would mix ensemble device types in a system. Part
 * numbers of the new devices and of existing solroVo and encharge units are mapped to ensemble
 * types, merged into one set, and the mismatch result is emitted once.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

import android.content.Context
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.DeviceConstants.EnsembleDeviceIncompatible
import com.dalvaza.installer.utils.DeviceUtils
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collects the ensemble type of each new device plus the existing solrovo and encharge units, and
 * emits whether they mismatch.
 */
internal suspend fun FlowCollector<EnsembleDeviceIncompatible>.checkDeviceCompatibility(
    serialAndPartNumbers: List<Pair<String?, String?>>,
    repo: AddDeviceSerialsRepo,
    deviceType: DeviceType,
    context: Context,
){
    // Only the part number of each pair is used. As a set, repeated types count once: five new
    // units plus two existing ones of the same type give one entry.
    val deviceTypeSet = serialAndPartNumbers.map { DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context , it.second, deviceType)
    }.toHashSet()

    // Check for devices from System Data
    deviceTypeSet.addAll(
                 repo.systemData.value?.solroVo?.map {
                 // Null system data or a null list adds nothing, so only the new devices are
                 // checked.
                 DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
                     context,
                     it.partNumber,
                     DeviceType.SOLROVO
                 )
               }?.toHashSet() ?: hashSetOf())

    deviceTypeSet.addAll(
        repo.systemData.value?.encharges?.map {
            DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
                context,
                it.partNumber,
                DeviceType.ENCHARGE
            )
        }?.toHashSet() ?: hashSetOf())
    Timber.i("checkDeviceCompatibility: deviceTypeSet: $deviceTypeSet")
    // Null types from the lookup are dropped and never count toward a mismatch.
    val ensembleDeviceTypeList =  ArrayList(deviceTypeSet.filterNotNull())
    val result = DeviceUtils.isEnsembleDeviceMismatchPresent(
        ensembleDeviceTypeList,
        deviceType
    )
    emit(result)
}
