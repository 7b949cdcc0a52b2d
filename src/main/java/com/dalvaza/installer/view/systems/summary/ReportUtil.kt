/*
 * Keeps one EnlightenSummaryReport per process in a shared field. getReport and report create it
 * on first use and return that same instance until clearData resets it; the next call after a
 * reset starts a fresh report. fetchZalleRioDetails looks up a ZalleRio by id through the
 * application's database helper.
 */
package com.dalvaza.installer.view.systems.summary

import android.content.Context
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.model.data.EnlightenSummaryReport
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio

/**
 * Common Util holding the summary report in memory for as long as the process lives.
 */
object ReportUtil {

    internal var summaryReport: EnlightenSummaryReport? = null

    /**
     * Returns null when requestedProfile is null or the application has no databaseHelper. The
     * application context must be an ITKApplication, or the cast throws.
     */
    fun fetchZalleRioDetails(context: Context, requestedProfile: String?): ZalleRio? = requestedProfile?.let {
        (context.applicationContext as ITKApplication).let doWork@{ application ->
            application.databaseHelper?.let {
                return@doWork it.zalleRioDao().getZalleRioById(requestedProfile)
            }
        }
    }

    /**
     * Lazily creates the report and stores it in summaryReport, so workers and the PDF code that
     * call this share and fill one object.
     */
    fun getReport(): EnlightenSummaryReport = summaryReport ?: EnlightenSummaryReport().apply {
        summaryReport = this
    }

    /**
     * Without the JvmName, the property getter would compile to getReport() and clash with the
     * function above. Java callers therefore see reportValue().
     */
    @get:JvmName("reportValue")
    val report: EnlightenSummaryReport get() = getReport()

    /**
     * Only drops the reference; any holder of the old report keeps its own copy of the data.
     */
    fun clearData() {
        summaryReport = null
    }
}
