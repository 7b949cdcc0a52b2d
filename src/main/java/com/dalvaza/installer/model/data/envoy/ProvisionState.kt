/*
 * Steps of the provisioning screens, each optionally tied to a string resource that is shown
 * during that step. Non-ensemble provisioning has a short in-progress and complete path. The
 * ensemble states cover Bluetooth scanning, link-key transfer, pairing, confirmation and the
 * commissioning outcomes.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.R

/**
 * A resId of -1 marks a state with no message of its own, such as PROVISION_VERIFICATION_COMPLETE
 * or ENSEMBLE_SHOW_ALL_DEVICES.
 */
enum class ProvisionState(val resId : Int = -1) {
    PROVISION_VERIFYING(R.string.please_wait_verifying_status),
    PROVISION_VERIFICATION_COMPLETE,
    NON_ENSEMBLE_PROVISIONING(R.string.provisioning_is_in_progress),
    NON_ENSEMBLE_PROVISION_COMPLETE(R.string.provisioning_is_complete),
    ENSEMBLE_BLE_SCAN(R.string.communicating_with_xbee_devices_over_bluetooth),
    ENSEMBLE_PROVISION_CONFIRMATION_NO_DEVICE(R.string.ensemble_skip_ble_provison),
    ENSEMBLE_PROVISION_CONFIRMATION,
    ENSEMBLE_BLE_LINK_KEY(R.string.provisioning_is_in_progress),
    ENSEMBLE_PROVISIONING(R.string.provisioning_is_in_progress),
    ENSEMBLE_PROVISION_INCOMPLETE(R.string.provisioning_is_incomplete),
    /**
     * Several states share one resource, so a shown message cannot tell which state produced it.
     * Only the enum value itself can distinguish them.
     */
    ENSEMBLE_PROVISION_INCOMPLETE_WITH_NO_KEY_TRANSFER(R.string.provisioning_is_incomplete),
    ENSEMBLE_COMMISSIONING_COMPLETE(R.string.provisioning_is_complete),
    ENSEMBLE_PAIRING(R.string.pairing_status_message),
    ENSEMBLE_PROVISION_INCOMPLETE_WITH_LINK_KEY_MISMATCH,
    // The states of the gateway-side commissioning flow (view.systems.provision.EnvoyProvisionFragment).
    ENSEMBLE_DISCOVERING(R.string.discovering),
    ENSEMBLE_LISTING_DEVICES(R.string.provisioning_is_in_progress),
    ENSEMBLE_CHECKING_ONBOARDED_DEVICES(R.string.provisioning_is_in_progress),
    ENSEMBLE_COMMISSIONING_BOMBARDED(R.string.provisioning_is_in_progress),
    ENSEMBLE_SHOW_ALL_DEVICES,
    ENSEMBLE_SHOW_ALL_DEVICES_RETRY(R.string.provisioning_is_incomplete),
    ENSEMBLE_COMMISSIONING_SUCCESS(R.string.provisioning_is_complete),
    ENSEMBLE_COMMISSIONING_FAIL(R.string.provisioning_is_incomplete),
    ENSEMBLE_COMMISSIONING_TIMEOUT(R.string.provisioning_is_incomplete),
}
