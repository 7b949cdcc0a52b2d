/*
 * Turns a support case's customer status into a localized label.
 */
package com.dalvaza.installer.utils.support

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.CaseDetails

object CaseUtil {

    /**
     * An empty string is returned when the context is null or the status is not exactly
     * "Submitted", "In Progress" or "Completed"; a null status becomes empty first.
     */
    fun getCaseStatus(context: Context?, case: CaseDetails): String {
        var caseStatus = ""
        context?.also {
            when (validateValue(case.customerStatus)) {
                "Submitted" -> {
                    caseStatus = it.getString(R.string.submitted)
                }

                "In Progress" -> {
                    caseStatus = it.getString(R.string.in_progress)
                }

                "Completed" -> {
                    caseStatus = it.getString(R.string.completed)
                }
            }
        }
        return caseStatus
    }

    fun validateValue(input: String?): String = input ?: ""
}
