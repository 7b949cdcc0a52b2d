/*
 * Base class for a provisioning result. Subclasses supply the error code, messages and success
 * flag, and this class turns them into a display string and a State.
 */
package com.dalvaza.installer.model.data.envoy

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.State

abstract class ProvStatus {
    abstract fun errorCode(): ProvisionError?
    abstract fun message(): String?
    abstract fun errorMessage(): String?
    abstract fun isSuccessFul(): Boolean?
    abstract var isUpdated: Boolean?

    /** The name the provisioning callbacks use for [isUpdated]. */
    var updated: Boolean?
        get() = isUpdated
        /**
         * The explicit JVM name keeps this setter from clashing with the setUpdated setter that is
         * generated for isUpdated.
         */
        @JvmName("setUpdatedValue") set(value) { isUpdated = value }

    /**
     * An error code takes priority. For example, title "Grid" with an error and errorMessage
     * "timeout" gives "Grid: " plus the not_updated string, two spaces and "(timeout)". Without an
     * error code, message() follows the colon.
     */
    fun getDisplayMessage(context: Context, title: String): String {
        return title + ": " + (if (errorCode() != null)
            context.getString(R.string.not_updated) + "  ${(errorMessage()?.let{ "($it)" } ?: "")}" else message())
    }

    /**
     * A true success flag wins even when an error code is set. A null flag with no error gives
     * IN_PROGRESS only for provisioning.
     */
    fun getState(isProvision: Boolean): State {
        return when {
            isSuccessFul() == true -> State.COMPLETE
            isSuccessFul() == false || errorCode() != null -> State.INCOMPLETE
            else -> if(isProvision) State.IN_PROGRESS else State.INCOMPLETE
        }

    }
}
