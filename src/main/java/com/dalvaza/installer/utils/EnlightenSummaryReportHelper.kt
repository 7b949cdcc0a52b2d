package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnlightenSummaryReport
import com.dalvaza.installer.view.systems.summary.SummaryUtils
import com.wwdablu.soumya.simplypdf.SimplyPdfDocument
import com.wwdablu.soumya.simplypdf.composers.properties.cell.Cell
import timber.log.Timber
import java.util.LinkedList

/**
 * Writes the system summary report (the data the SummaryReportWorkManager workers collected from
 * Enlighten) as "reports/<fileName>.pdf", with the table layout of the envoy report.
 */
class EnlightenSummaryReportHelper {

    private val summaryUtils = SummaryUtils()

    /** Returns false when the document can't be created or written. */
    fun generate(context: Context, fileName: String, report: EnlightenSummaryReport): Boolean {
        val doc = PdfHelper.createDocument(context, Constants.FilePath.REPORTS, fileName) ?: return false
        return try {
            doc.text.write(context.getString(R.string.system_summary), summaryUtils.getHeaderTextProperties())
            doc.text.write(summaryUtils.formattedDate(context, report.createdAt), summaryUtils.getTextProperties())
            PdfHelper.addEmptyLine(doc, 1)

            summaryUtils.addSystemHeading(context, doc)
            summaryUtils.addSystemDetails(
                doc, context, report.systemName, report.installerReference, report.ownerEmail, report.address
            )
            val na = context.getString(R.string.na)
            addSection(doc, context.getString(R.string.grid_profile), listOf(context.getString(R.string.grid_profile)),
                listOf(listOf(report.zalleRio?.getProfileNameWithVersion() ?: na)))
            addSection(doc, context.getString(R.string.envoys),
                listOf(context.getString(R.string.serial_number), context.getString(R.string.software_version), context.getString(R.string.status)),
                report.envoySummary.map { listOf<String?>(it.name, it.envoySwVersion, it.statusText).map { value -> value ?: na } })
            addSection(doc, context.getString(R.string.microinverters),
                listOf(context.getString(R.string.serial_number), context.getString(R.string.part_number)),
                report.microinverters.map { listOf(it.serialNumber, it.partNumber ?: na) })
            addSection(doc, context.getString(R.string.encharges),
                listOf(context.getString(R.string.serial_number), context.getString(R.string.part_number)),
                report.encharges.map { listOf(it.serialNumber, it.partNumber ?: na) } +
                    report.batteries.map { listOf(it.serialNumber, it.partNumber) })
            addSection(doc, context.getString(R.string.solrovo),
                listOf(context.getString(R.string.serial_number), context.getString(R.string.part_number)),
                report.solrovo.map { listOf(it.serialNumber, it.partNumber ?: na) })
            addSection(doc, context.getString(R.string.q_relays),
                listOf(context.getString(R.string.serial_number), context.getString(R.string.part_number)),
                report.qRelays.map { listOf(it.serialNumber, it.partNumber ?: na) })
            addSection(doc, context.getString(R.string.extenders),
                listOf(context.getString(R.string.serial_number), context.getString(R.string.status)),
                report.extender.map { listOf(it.serialNumber ?: na, it.status ?: na) })
            addSection(doc, context.getString(R.string.generator),
                listOf(context.getString(R.string.type), context.getString(R.string.part_number)),
                report.generator.map { listOf(it.manufacturer ?: na, it.model ?: na) })
            addSection(doc, context.getString(R.string.meter_configuration),
                listOf(context.getString(R.string.serial_number), context.getString(R.string.type)),
                report.meters.map { listOf(it.serialNumber, it.type ?: na) })
            summaryUtils.addPELDetails(doc, context, report.pelSettings)
            PdfHelper.finishDocument(doc)
            true
        } catch (e: Exception) {
            Timber.e(e, "Summary report generation failed")
            false
        }
    }

    /** A titled table: the header row, then one row per item; nothing when there are no items. */
    private fun addSection(doc: SimplyPdfDocument, title: String, header: List<String>, rows: List<List<String>>) {
        if (rows.isEmpty()) return
        doc.text.write(title, summaryUtils.getTitleProperties())
        PdfHelper.addEmptyLine(doc, 1)
        val width = doc.usablePageWidth / header.size
        val rowList = LinkedList<LinkedList<Cell>>()
        rowList.add(summaryUtils.createRow(header, summaryUtils.getTextPropertiesBold(), width))
        rows.forEach { rowList.add(summaryUtils.createRow(it, summaryUtils.getTextProperties(), width)) }
        doc.table.draw(rowList, summaryUtils.getTableProperties())
        PdfHelper.addEmptyLine(doc, 1)
    }
}
