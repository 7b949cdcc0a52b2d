/*
 * Saves a system's DER3 type and Encharge list to Enlighten. It also saves them locally when the
 * request succeeds or fails with code 1009 or 1001. The DER3 type follows from whether any
 * Encharge serial is given, except on grid-tied sites, which keep the system's value. The outcome
 * is reported through setLoading, the saved and toast LiveData, or setError.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.model.data.state.getDerDetailsForEnvoy
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.SiteDataManager
import timber.log.Timber

suspend fun EnsembleRepo.updateDer3Details(
    enSystem: EnSystem?,
    context: Context,
    enchargeList: List<String>
) {
    // A null system returns before the loading indicator is shown, so nothing needs dismissing.
    enSystem ?: return
    val loadingMessage = context.getString(R.string.saving)
    setLoading(loadingMessage)
    val isInitialEnchargeAvailableInSystem = enSystem.getDer3EnchargeList()
    // Any non-empty list gives DER_TYPE_ENCHARGE; an empty list gives DER_TYPE_NONE.
    var der3: String? = when {
        enchargeList.isEmpty() -> {
            "DER_TYPE_NONE"
        }

        else -> {
            "DER_TYPE_ENCHARGE"
        }
    }

    SiteDataManager.getInstance().site?.let {
        // Grid-tied sites keep the system's current DER3, which may be null, so only the Encharge
        // list can count as changed.
        if (it.isGridTiedSite) {
            der3 = enSystem.der?.dER3
            Timber.i("PCS Improvements: isGridTiedSite updating enlighten DER3 $der3")
        }
    }
    Timber.i(
        """
                PCS Improvements:
                der3: $der3
                system der3: ${enSystem.der?.dER3}
                enchargeList: $enchargeList
                enSystem enchargeList: $isInitialEnchargeAvailableInSystem
            """.trimIndent()
    )
    val isDer3Changed = der3 != enSystem.der?.dER3
    val isEnchargeListChanged = enchargeList != isInitialEnchargeAvailableInSystem
    val isDerChanged = isDer3Changed || isEnchargeListChanged
    // Without existing envoy DER details, a DER of three nulls is the base, and only dER3 and
    // der3Encharges are overwritten.
    val derDetails = (enSystem.getDerDetailsForEnvoy(context) ?: DER(null, null, null)).copy(
        dER3 = der3, der3Encharges = enchargeList
    )
    Timber.i("PCS Improvements: isDer3Changed: $isDer3Changed isEnchargeListChanged $isEnchargeListChanged")
    Timber.i("PCS Improvements: saving der info: ${derDetails.toJson()}")
    val patchEnlightenBody = hashMapOf<String, Any>()
    patchEnlightenBody["der"] = derDetails
    patchEnlightenBody["der_config_complete"] = true
    val updatedSystemInfo = updateDerToEnlighten(context, patchEnlightenBody, enSystem.systemId)
    with(updatedSystemInfo) {
        if (isSuccess) {
            Timber.i("PCS Improvements: Successfully updated DER to enlighten")
            updateDerLocally(isDerChanged, context, enSystem, derDetails, false)
            setLoading()
            _derSettingsSaved.postValue(true)
            // The toast flag is posted only when something changed; the saved flag is posted every
            // time.
            if (isDerChanged) {
                derSettingsShowToast.postValue(true)
            }
        } else {
            exceptionOrNull()?.let {
                // On these error codes the DER is still saved locally
                if (it.message == "1009" || it.message == "1001") {
                    Timber.i("PCS Improvements: updated DER to Local")
                    updateDerLocally(isDerChanged, context, enSystem, derDetails, true)
                    setLoading()
                    _derSettingsSaved.postValue(true)
                } else {
                    setLoading()// Dismiss progress dialog in case of failure
                    // A null message falls back to the unknown_error string.
                    val errorMsg = it.message ?: context.getString(R.string.unknown_error)
                    Timber.i("PCS Improvements: Failed to updated DER to Enlighten $errorMsg")
                    setError(errorMsg, Exception(errorMsg))
                }
            }
        }
    }
}
