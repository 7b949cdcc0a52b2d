package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

import com.dalvaza.installer.model.local.database.zallerio.ZalleRio

/**
 * Method to set the data to observe within repository
 */
internal fun AddDeviceSerialsRepo.setEnsembleOneGridProfiles(gridProfiles: MutableList<ZalleRio>){
    // Uses value, so this must be called on the main thread.
    this.ensembleOneGridProfiles.value = gridProfiles
}
