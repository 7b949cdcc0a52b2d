package com.dalvaza.installer.utils.talletia

/** The state of the power-line scan service as the status screen shows it. */
enum class ServiceStatus {
    SERVICE_STARTED,
    SERVICE_SERVICE_UPDATED_AVAILABLE,
    SERVICE_COMPLETE,
    SERVICE_FAILED
}
