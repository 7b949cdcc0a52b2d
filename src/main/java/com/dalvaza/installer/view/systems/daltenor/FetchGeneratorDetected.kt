/*
 * Wraps the generator detection callback as a suspend call that returns the config or null. It
 * returns null without a request under micro validation, a NONE category, or missing required
 * generator data.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.utils.system.SystemUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun DeviceAndArrayRepo.fetchGeneratorDetectedOrNull(
    context: Context
): GenConfigResponse? =
    suspendCancellableCoroutine { continuation ->
        if (isMicroValidation || (systemData.value?.getSystemCategory(context) == SystemCategory.NONE)
            || !SystemUtils.isRequiredGeneratorDataAvailable(systemData.value?.generators)
        ) {
            // A null systemData skips the category test but still reaches the generator-data
            // check, with null generators.
            continuation.resume(null)
        } else {
            // Unlike the other fetches here, no isForceRequest flag is passed.
            fetchGeneratorDetected(
                context = context,
                callCompleteListener = GeneratorDetectedListener(continuation)
            )
        }
    }
