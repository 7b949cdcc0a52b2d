package com.dalvaza.installer.utils

/** The after-deployment checks of storage devices, by kind of device. */
interface IITKEnChargePostDeploymentUseCase {
    enum class Type {
        ENCHARGE,
        SOLROVO,
        UNKNOWN
    }
}
