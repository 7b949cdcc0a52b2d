/*
 * Collects the provisioning results for one envoy, keyed by its serial number, with one nullable
 * slot per step: grid profile, tariff, generator, PEL settings and each device group. Every nested
 * status class extends ProvStatus and answers errorCode(), errorMessage(), isSuccessFul() and
 * message() from its own fields, so callers can read any step through the same four calls. All
 * properties are mutable vars, and a null slot means no result has been stored for that step. The
 * secondary constructor builds a new holder from an existing one.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.model.data.GenScheduleRequest
import com.dalvaza.installer.model.data.GeneratorsStatusForToggleSwitch
import com.dalvaza.installer.model.data.devices.Device
import java.util.Date

/**
 * This class is used to hold the provision status of the envoy as well as em devices attached to the envoy
 * add data into this class for onboarding related functionalities
 */
data class EnvoyProvision(var envoySerialNumber: String,
                          var zalleRioStatus: ZalleRioStatus? = null,
                          var tariffStatus: TariffStatus? = null,
                          var envoyInventory: EnvoyDevicesProvision? = null,
                          var pcuProvision: DeviceProvision? = null,
                          var acbProvision: DeviceProvision? = null,
                          var nsrProvision: DeviceProvision? = null,
                          var ensembleInventory: EnsembleInventory? = null,
                          var enchargeProvision: DeviceProvision? = null,
                          var solrovoProvision: DeviceProvision? = null,
                          var updated: Date? = null,
                          var generatorStatus: GeneratorStatus? = null,
                          var pelSettingsStatus: PELSettingsStatus? = null,
                          var nonDalvazaPvsStatus: DeviceProvision? = null,
                          var quaviLioStatus: DeviceProvision? = null
) {
    /**
     * This class contains the Grid Profile status
     * @property envoyProfileId String?
     * @property envoyProfileVersion Version?
     * @property systemProfileId String?
     * @property systemProfileVersion Version?
     * @property errorMessage String?
     * @property errorCode ProvisionError?
     * @property isUpdated Boolean?
     * @property message String?
     */
    data class ZalleRioStatus(
            var envoyProfileId: String? = null,
            var envoyProfileVersion: Version? = null,
            var systemProfileId: String? = null,
            var systemProfileVersion: Version? = null,
            var errorCode: ProvisionError? = null,
            var errorMessage: String? = null,
            override var isUpdated: Boolean? = null,
            var message : String? = null) : ProvStatus() {

        /**
         * Returns the stored field unchanged; the method form lets code holding only a ProvStatus
         * read the error without knowing the concrete status type.
         */
        override fun errorCode(): ProvisionError? = errorCode

        override fun errorMessage(): String? = errorMessage

        /**
         * Passes isUpdated through as is, so callers must handle three states: true, false, or
         * null when no outcome has been recorded. Null is not turned into false here.
         */
        override fun isSuccessFul(): Boolean? = isUpdated

        /**
         * Returns the free-text message kept apart from errorMessage, so a successful step can
         * still carry text.
         */
        override fun message(): String? = message
    }

    /**
     * Carries only the shared outcome fields and no payload, unlike the grid profile and generator
     * statuses.
     */
    data class TariffStatus(
            var errorCode: ProvisionError? = null,
            var errorMessage: String? = null,
            override var isUpdated: Boolean? = null,
            var message : String? = null) : ProvStatus() {

        override fun errorCode(): ProvisionError? = errorCode

        override fun errorMessage(): String? = errorMessage

        override fun isSuccessFul(): Boolean? = isUpdated

        override fun message(): String? = message
    }

    /**
     * Alongside the outcome fields it keeps the generator config, schedule and mode values, each
     * null until set.
     */
    data class GeneratorStatus(
            var generatorConfig: GenConfigResponse? = null,
            var generatorSchedule: GenScheduleRequest? = null,
            var generatorMode: GeneratorsStatusForToggleSwitch? = null,
            var errorCode: ProvisionError? = null,
            var errorMessage: String? = null,
            override var isUpdated: Boolean? = null,
            var message : String? = null) : ProvStatus(){

        override fun errorCode(): ProvisionError? = errorCode

        override fun errorMessage(): String? = errorMessage

        override fun isSuccessFul(): Boolean? = isUpdated

        override fun message(): String? = message

        /**
         * Lists every constructor property in declaration order; the nested config, schedule and
         * mode appear through their own toString output.
         */
        override fun toString(): String {
            return "GeneratorStatus(generatorConfig=$generatorConfig, generatorSchedule=$generatorSchedule, generatorMode=$generatorMode, errorCode=$errorCode, errorMessage=$errorMessage, isUpdated=$isUpdated, message=$message)"
        }
    }

    /**
     * Like TariffStatus, holds only the outcome fields.
     */
    data class PELSettingsStatus(
            var errorCode: ProvisionError? = null,
            var errorMessage: String? = null,
            override var isUpdated: Boolean? = null,
            var message : String? = null) : ProvStatus() {

        override fun errorCode(): ProvisionError? = errorCode

        override fun errorMessage(): String? = errorMessage

        override fun isSuccessFul(): Boolean? = isUpdated

        override fun message(): String? = message
    }

    /**
     * Shared result type for every device group: PCU, ACB, NSR, Encharge, Solrovo, non-Dalvaza PV
     * and load control kit. The system and envoy device lists are kept apart, and a null list is
     * distinct from an empty one.
     */
    data class DeviceProvision(
            var systemDevices: List<Device>? = null,
            var envoyDevices: List<Device>? = null,
            var errorCode: ProvisionError? = null,
            var errorMessage: String? = null,
            override var isUpdated: Boolean? = null,
            var message : String? = null) : ProvStatus() {

        /**
         * Follows the same accessor pattern as the other statuses; the two device lists are read
         * directly as properties, not through ProvStatus.
         */
        override fun errorCode(): ProvisionError? = errorCode

        override fun errorMessage(): String? = errorMessage

        /**
         * As with the other statuses, a null isUpdated is returned as null.
         */
        override fun isSuccessFul(): Boolean? = isUpdated

        override fun message(): String? = message
    }

    /**
     * Copies each property reference from the source, so both holders share the same nested status
     * objects, device lists and Date. Changing a var inside a shared nested status through one
     * holder shows in the other, while reassigning a top-level slot on one holder leaves the other
     * unchanged.
     */
    constructor(
            envoyProvision: EnvoyProvision
    ) : this(envoyProvision.envoySerialNumber,
                    envoyProvision.zalleRioStatus,
                    envoyProvision.tariffStatus,
                    envoyProvision.envoyInventory,
                    envoyProvision.pcuProvision,
                    envoyProvision.acbProvision,
                    envoyProvision.nsrProvision,
                    envoyProvision.ensembleInventory,
                    envoyProvision.enchargeProvision,
                    envoyProvision.solrovoProvision,
                    envoyProvision.updated,
                    envoyProvision.generatorStatus,
                    envoyProvision.pelSettingsStatus,
                    envoyProvision.nonDalvazaPvsStatus,
                    envoyProvision.quaviLioStatus)

}
