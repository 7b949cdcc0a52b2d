/*
 * Lays out the sections of a summary report PDF on a SimplyPdfDocument and holds the style and
 * value helpers those sections share. Each add method appends to the document in call order: a
 * title written with getTitleProperties, empty lines via PdfHelper, then tables built as lists of
 * rows. In those tables, createRow turns strings into TextCells of one width, usually
 * usablePageWidth divided by the column count. Header rows use getTextPropertiesBold, data rows
 * use getTextProperties, and each table is drawn with getTableProperties. Missing values show the
 * na string or a stated fallback.
 */
package com.dalvaza.installer.view.systems.summary

import android.content.Context
import android.graphics.Typeface
import android.text.Layout
import android.text.TextUtils
import androidx.annotation.StringRes
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.core.data.system.Address
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.model.data.AssociatedEnvoySummaryInfo
import com.dalvaza.installer.model.data.EnvoyReport
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.IntegratorGatewaySummaryInfo
import com.dalvaza.installer.model.data.PELSettings
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.PdfHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.wwdablu.soumya.simplypdf.SimplyPdfDocument
import com.wwdablu.soumya.simplypdf.composers.properties.TableProperties
import com.wwdablu.soumya.simplypdf.composers.properties.TextProperties
import com.wwdablu.soumya.simplypdf.composers.properties.cell.Cell
import com.wwdablu.soumya.simplypdf.composers.properties.cell.TextCell
import java.util.Date
import java.util.HashMap
import java.util.LinkedList
import java.util.Locale
import timber.log.Timber

// Shows "-" for a missing, blank or undetermined version
fun String?.getDisplayableTextForVersionField() = if (isNullOrBlank() || this == "undetermined") "-" else this

class SummaryUtils {
    /**
     * Body and table text size. Titles use titleSize, and getHeaderTextProperties adds 8 to it,
     * giving 24.
     */
    private val textSize = 14
    private val titleSize = 16

    /**
     * Maps each series to the string resource used as its label. UNKNOWN uses the generic
     * microinverters label.
     */
    enum class DeviceType(@StringRes val text: Int) {
        UNKNOWN(
            R.string.microinverters
        ),
        S_SERIES(R.string.s_series_microinverters),
        M_SERIES(R.string.m_series_microinverters),
        IQ_SERIES(R.string.iq_series_microinverters)
    }

    /**
     * Writes nothing at all, not even the title, when the list is empty. Otherwise it draws one
     * three-column table: a header row, then one row per associated envoy in list order.
     */
    private fun addAssociatedEnvoysDetails(
        context: Context,
        associatedEnvoys: List<AssociatedEnvoySummaryInfo>,
        doc: SimplyPdfDocument,
        systemId: Long?
    ) {
        if (associatedEnvoys.isNotEmpty()) {
            val tableColumnWidth = doc.usablePageWidth / 3
            PdfHelper.addEmptyLine(doc, 1)
            doc.text.write(
                context.getString(R.string.iq_gateways_linked),
                getTitleProperties()
            )
            PdfHelper.addEmptyLine(doc, 1)

            val rowList = LinkedList<LinkedList<Cell>>()
            //table header
            val row = createRow(listOf(
                context.getString(R.string.serial_number),
                context.getString(R.string.integrator_gateway_status),
                context.getString(R.string.site_id),
            ),
                getTextPropertiesBold(),
                tableColumnWidth
            )
            rowList.add(row)

            for (envoy in associatedEnvoys) {

                // Serials are marked external when the envoy's siteId differs from the system id.
                // For example, with systemId 42, an envoy at site 42 shows its bare serial, while
                // one at site 7 shows the serial followed by the external string. A null siteId
                // also counts as equal when systemId is null.
                val iqGatewaySerialNumber = if (envoy.siteId == systemId) {
                    envoy.serialNumber }
                else {
                    "${envoy.serialNumber} ${context.getString(R.string.external)}"
                }

                // The status column is connected only when communication equals "active", ignoring
                // case; any other value shows disconnected. A null siteId shows the na string.
                val rowT = createRow(listOf(
                    iqGatewaySerialNumber,
                    if (envoy.communication.equals("active",
                            ignoreCase = true)) context.getString(R.string.connected)
                    else context.getString(R.string.disconnected),
                    (envoy.siteId ?: context.getString(R.string.na)).toString()),
                    getTextProperties(), tableColumnWidth)
                rowList.add(rowT)
            }

            doc.table.draw(rowList, getTableProperties())
        }
    }

    /**
     * Draws two separate three-column tables under one title. The first holds identity (serial,
     * version, type) and the second holds cloud connection, last report and grid profile.
     */
    private fun addIntegratorGatewayDetails(
        context: Context,
        integratorGatewayInfo: IntegratorGatewaySummaryInfo,
        doc: SimplyPdfDocument
    ) {
        doc.text.write(
            context.getString(R.string.integrator_gateway),
            getTitleProperties()
        )
        PdfHelper.addEmptyLine(doc, 1)
        val tableColumnWidth = doc.usablePageWidth / 3
        var rowList = LinkedList<LinkedList<Cell>>()

        //table header
        var row = createRow(
            listOf(
                context.getString(R.string.serial_number),
                context.getString(R.string.software_version),
                context.getString(R.string.type)
            ),
            getTextPropertiesBold(), tableColumnWidth
        )
        rowList.add(row)

        // The version is shortened by getMajorVersion, and the na string is shown only when the
        // version itself is null.
        row = createRow(
            listOf(
                integratorGatewayInfo.serialNumber,
                getMajorVersion(integratorGatewayInfo.version) ?: context.getString(
                    R.string.na
                ),
                context.getString(R.string.integrator_gateway)
            ),
            getTextProperties(), tableColumnWidth
        )
        rowList.add(row)
        // draw table
        doc.table.draw(rowList, getTableProperties())

        //empty line
        PdfHelper.addEmptyLine(doc, 1)
        // draw second table
        rowList = LinkedList()

        //table header
        row = createRow(
            listOf(
                context.getString(R.string.connection_to_cloud),
                context.getString(R.string.last_report),
                context.getString(R.string.grid_profile)
            ),
            getTextPropertiesBold(), tableColumnWidth
        )
        rowList.add(row)

        // selroBexStatus alone decides connected versus disconnected. The last report text was
        // already formatted when the summary info was built.
        row = createRow(
            listOf(
                if (integratorGatewayInfo.selroBexStatus) context.getString(R.string.connected) else context.getString(
                    R.string.disconnected
                ),
                integratorGatewayInfo.lastReport ?: context.getString(R.string.na),
                integratorGatewayInfo.zalleRioName ?: context.getString(R.string.na)
            ),
            getTextProperties(), tableColumnWidth
        )
        rowList.add(row)
        // draw table
        doc.table.draw(rowList, getTableProperties())
    }

    /**
     * Checks every part number, shortened by DeviceUtils.getShortPartNumber, against the config's
     * ieeeCompatibleEnvoy list and stops at the first miss. An empty partNumbers list returns
     * true. When the config or its list is null, the list is empty, so any non-empty input returns
     * false. A null element is shortened from an empty string.
     */
    private fun allGatewayIEEECompliant(
        context: Context,
        partNumbers: List<String?>
    ): Boolean {
        val config = ITKAppConfig.createInstance(context)
        val list = ArrayList(config?.ieeeCompatibleEnvoy ?: emptyList())
        var isIeeeEnabled = true
        if (partNumbers.isNullOrEmpty().not()) {
            for (element in partNumbers) {
                if (!list.contains(DeviceUtils.getShortPartNumber(element ?: ""))) {
                    isIeeeEnabled = false
                    break
                }
            }
        }
        Timber.d("allGatewayIEEECompliant : $isIeeeEnabled")
        return isIeeeEnabled
    }

    /**
     * Each version is first cut by getMajorVersion and then compared against the fixed "7.3.463";
     * the first one below it ends the loop with false. An empty list returns true.
     */
    private fun allSwVersionIsGreaterThanOrEqualTo(envoySwVersions: List<String?>): Boolean {
        var swVersionsChecks = true
        if (envoySwVersions.isNullOrEmpty().not()) {
            for (element in envoySwVersions) {
                if (!EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                        Version(getMajorVersion(element)),
                        "7.3.463"
                    )
                ) {
                    swVersionsChecks = false
                    break
                }
            }
        }
        Timber.d("allSwVersionIsGreaterThanOrEqualTo : $swVersionsChecks")
        return swVersionsChecks
    }

    /**
     * Writes one line of text, followed by an empty line, only when both checks pass. Because &&
     * short-circuits, the version check is skipped once the part-number check fails; otherwise
     * nothing is written.
     */
    fun addIEEEGatewaySystemDetails(
        context: Context,
        doc: SimplyPdfDocument,
        partNumbers: List<String?>,
        envoySwVersions: List<String?>
    ) {
        Timber.i("addIEEEGatewaySystemDetails - partNumbers : $partNumbers, envoySwVersions : $envoySwVersions")
        if (allGatewayIEEECompliant(context, partNumbers) && allSwVersionIsGreaterThanOrEqualTo(
                envoySwVersions
            )
        ) {
            doc.text.write(
                context.getString(R.string.ieee_gateway_summary_report_der_support),
                getTextProperties()
            )
            PdfHelper.addEmptyLine(doc, 1)
        }
    }

    /**
     * Null entries are skipped. Each remaining gateway writes its own two tables first, then the
     * table of its associated envoys, so the sections appear in list order.
     */
    fun addIntegratorGatewayInformation(
        context: Context,
        doc: SimplyPdfDocument,
        integratorGatewaySummaryInfo: List<IntegratorGatewaySummaryInfo?>,
        systemId: Long?
    ) {
        Timber.d("addIntegratorGatewayInformation : integratorGatewaySummaryInfo size - ${integratorGatewaySummaryInfo.size}")
        for (integratorGatewayInfo in integratorGatewaySummaryInfo) {
            Timber.d("addIntegratorGatewayInformation : integratorGatewayInfo - $integratorGatewayInfo")
            integratorGatewayInfo?.let {
                addIntegratorGatewayDetails(context, it, doc)
                addAssociatedEnvoysDetails(
                    context,
                    it.associatedEnvoysInfo,
                    doc,
                    systemId
                )
            }
        }
    }

    /**
     * Writes one titled table per short part number. The keys are sorted in natural String order,
     * so the PDF order does not depend on HashMap iteration.
     */
    fun addMicroInvertersDetails(
        context: Context,
        doc: SimplyPdfDocument,
        invertersByShortPartNumber: HashMap<String, ArrayList<InventoryResponse.InventoryDevice>>,
        unknownMicro: String
    ) {

        // loop through inverters by short part number
        val sortedShortPartNumbers = invertersByShortPartNumber.keys.sorted()
        for (shortPartNumber in sortedShortPartNumbers) {

            // draw microinverters having the same part number in a separate table
            PdfHelper.addEmptyLine(doc, 1)
            val rowList = LinkedList<LinkedList<Cell>>()

            // set microinverter header text depending on count
            val invertersCount = invertersByShortPartNumber[shortPartNumber]?.size ?: 0
            // The plural form is chosen from the group size; a key with a null list counts as 0.
            val inverterText = context.resources.getQuantityString(
                R.plurals.n_microinverters,
                invertersCount,
                invertersCount
            )
            // The bucket named by unknownMicro gets a title with only the count. For example,
            // three devices under "IQ8" give the count text followed by " IQ8", while the unknown
            // bucket gets the count text and a trailing space.
            doc.text.write(
                "$inverterText ${if (unknownMicro != shortPartNumber) shortPartNumber else ""}",
                getTitleProperties()
            )
            PdfHelper.addEmptyLine(doc, 1)

            // This flag both adds the phase header and adds the phase cell in each row below. Both
            // places must use the same flag so the columns stay aligned.
            val shouldAddPhaseDetailsToSummaryReport =
                IQ8DUtils.shouldAddPhaseDetailsToSummaryReport(
                    shortPartNumber,
                    context
                )

            // table header
            val headersList: MutableList<String> =
                mutableListOf(
                    context.getString(R.string.serial_number),
                    context.getString(R.string.last_report),
                    context.getString(R.string.power),
                    context.getString(R.string.grid_profile)
                )

            // show phase column and phase table details for compatible devices
            if (shouldAddPhaseDetailsToSummaryReport) {
                headersList.add(context.getString(R.string.phase))
            }
            // Firmware is always the last column, after phase when phase is shown.
            headersList.add(context.getString(R.string.firmware_version_text))

            // Column width follows the header count: 5 columns without phase and 6 with it.
            val tableColumnWidth = doc.usablePageWidth / headersList.size
            var row = createRow(headersList, getTextPropertiesBold(), tableColumnWidth)
            rowList.add(row)

            // loop through each individual microinverters having the same part number
            val microInverters =
                invertersByShortPartNumber[shortPartNumber]
            // A null list for the key leaves the table with only its header row.
            if (microInverters != null) for (microInverter in microInverters) {

                // add either the power of this microinverters or zero if the value is not available
                val power = if (microInverter.production?.lastReportWatts != null) {
                    val formattedMeasurement = Utility.formatMeasurement(
                        context,
                        microInverter.production!!.lastReportWatts!!.toInt(),
                        context.getString(R.string.w_unit)
                    )
                    formattedMeasurement ?: "0 " + context.getString(R.string.w_unit)
                } else {
                    "0 " + context.getString(R.string.w_unit)
                }

                val microInverterPhase =
                    IQ8DUtils.getMicroInverterPhase(microInverter.phase)
                val contents: MutableList<String> =
                    mutableListOf(
                        microInverter.serialNumber ?: context.getString(R.string.na),
                        formattedDate(
                            context,
                            microInverter.lastReportDate
                        ),
                        power,
                        if (DeviceUtils.isGlobalOk(microInverter) == false) context.getString(R.string.pending) else context.getString(
                            R.string._set
                        )
                    )

                // add microinverter phase details for compatible devices
                if (shouldAddPhaseDetailsToSummaryReport) {
                    contents.add(microInverterPhase.text)
                }
                // Firmware that is null, blank or "undetermined" shows "-".
                contents.add(microInverter.firmware.getDisplayableTextForVersionField())
                row = createRow(
                    contents as List<String>,
                    getTextProperties(), tableColumnWidth
                )
                rowList.add(row)
            }
            // draw table
            doc.table.draw(rowList, getTableProperties())
        }
    }

    /**
     * Writes nothing when there are no non-Dalvaza inverters. Otherwise it writes a count title
     * and a five-column table with one row per inverter.
     */
    fun addNonDalvazaPVDetails(context: Context, doc: SimplyPdfDocument, envoyReport: EnvoyReport) {
        if (envoyReport.nonDalvazaPvInverters.isNotEmpty()) {
            //empty line
            PdfHelper.addEmptyLine(doc, 1)

            val rowList = LinkedList<LinkedList<Cell>>()

            val tableColumnWidth = doc.usablePageWidth / 5

            val invertersCount = envoyReport.nonDalvazaPvInverters.size
            doc.text.write(
                context.resources.getQuantityString(
                    R.plurals.n_string_inverters,
                    invertersCount,
                    invertersCount
                ), getTitleProperties()
            )
            PdfHelper.addEmptyLine(doc, 1)

            //table header
            val row = createRow(
                listOf(
                    context.getString(R.string.manufacturer_name),
                    context.getString(R.string.model),
                    context.getString(R.string.ac_capacity),
                    context.getString(R.string.dc_capacity),
                    context.getString(R.string.grid_profile)
                ), getTextPropertiesBold(), tableColumnWidth
            )
            rowList.add(row)

            for (inverter in envoyReport.nonDalvazaPvInverters) {
                // The model column falls back to the manufacturer name, then to na. Null AC or DC
                // capacity is formatted as 0 instead of na.
                val rowT = createRow(
                    listOf(
                        inverter.manufacturerName ?: context.getString(R.string.na),
                        inverter.modelName ?: inverter.manufacturerName
                        ?: context.getString(R.string.na),
                        Utility.formatMeasurement(
                            context,
                            inverter.acCapacity?.toFloat() ?: 0f,
                            context.getString(R.string.w_unit),
                            2,
                            true
                        ),
                        Utility.formatMeasurement(
                            context,
                            inverter.dcCapacity?.toFloat() ?: 0f,
                            context.getString(R.string.w_unit),
                            2,
                            true
                        ),
                        inverter.zalleRio ?: context.getString(R.string.na)
                    ), getTextProperties(), tableColumnWidth
                )

                rowList.add(rowT)
            }
            // draw table
            doc.table.draw(rowList, getTableProperties())
        }
    }

    //Add PEL details to the doc
    fun addPELDetails(
        doc: SimplyPdfDocument,
        context: Context,
        pelSetting: PELSettings?
    ) {
        // A null or disabled setting skips both tables, and only the trailing empty line below is
        // written.
        Timber.i("adding Pel details called : $pelSetting")
        if (pelSetting != null && pelSetting.enable) {
            doc.text.write(
                context.getString(R.string.power_export_limiting),
                getTitleProperties()
            )
            PdfHelper.addEmptyLine(doc, 1)

            var rowList = LinkedList<LinkedList<Cell>>()
            val tableColumnWidth = doc.usablePageWidth / 3
            val twoColumnTableWidth = doc.usablePageWidth / 2
            //table header
            var row = createRow(
                listOf(
                    context.getString(R.string.dynamic_limiting),
                    context.getString(R.string.limiting_at),
                    context.getString(R.string.installed_capacity)
                ), getTextPropertiesBold(), tableColumnWidth
            )
            rowList.add(row)

            // Only an explicit true counts: dynamic limiting shows yes only when true, and export
            // is shown only when exportLimit is true. Null shows no and production.
            row = createRow(
                listOf(
                    if (pelSetting.enableDynamicLimiting == true) context.getString(
                        R.string.yes
                    ) else context.getString(R.string.no),
                    if (pelSetting.exportLimit == true) context.getString(R.string.export) else context.getString(
                        R.string.production
                    ),
                    pelSetting.installedDcCapacity?.toString() ?: context.getString(R.string.na)
                ), getTextProperties(), tableColumnWidth
            )
            rowList.add(row)
            // draw table
            doc.table.draw(rowList, getTableProperties())

            rowList = LinkedList()
            // draw second table
            //table header
            val powerLimit = pelSetting.relayConfig?.limitLevels
            // When limitLevels is null, rowList stays empty, and the draw call below receives an
            // empty list.
            powerLimit?.let {
                row = createRow(
                    listOf(
                        context.getString(R.string.relay_settings),
                        context.getString(R.string.power_limit)
                    ), getTextPropertiesBold(), twoColumnTableWidth
                )
                rowList.add(row)

                // Each map entry becomes one row: the value goes under the relay settings header
                // and the key, turned into a string, under power limit.
                for ((key, value) in powerLimit) {
                    row =
                        createRow(
                            listOf(
                                value,
                                key.toString()
                            ), getTextProperties(), twoColumnTableWidth
                        )
                    rowList.add(row)
                }
            }
            // draw table
            doc.table.draw(rowList, getTableProperties())

        }
        // empty line
        PdfHelper.addEmptyLine(doc, 1)
    }

    /**
     * Always draws two tables: a three-column identity table, then a two-column address table.
     * When address is null, the second draw receives an empty row list.
     */
    fun addSystemDetails(
        doc: SimplyPdfDocument,
        context: Context,
        systemName: String?,
        reference: String?,
        email: String?,
        address: Address?
    ) {

        var rowList = LinkedList<LinkedList<Cell>>()

        var tableColumnWidth = doc.usablePageWidth / 2

        var row = createRow(listOf(context.getString(R.string.name), context.getString(R.string.installer_reference), context.getString(R.string.owner)), getTextPropertiesBold(), doc.usablePageWidth /3)
        rowList.add(row)

        // A null or empty reference shows the na string. TextUtils.isEmpty covers both cases, so
        // the inner elvis does not change the result.
        row = createRow(listOf(systemName ?: context.getString(R.string.na), if(!TextUtils.isEmpty(
                reference))
            reference ?: context.getString(R.string.na) else context.getString(R.string.na), email ?: context.getString(R.string.na)), getTextProperties(), doc.usablePageWidth /3)
        rowList.add(row)
        // draw table
        doc.table.draw(rowList, getTableProperties())

        //empty line
        PdfHelper.addEmptyLine(doc, 1)
        rowList = LinkedList()
        //draw second table
        if (address != null) {
            //table header
            row = createRow(listOf(context.getString(R.string.street1), context.getString(R.string.street2)), getTextPropertiesBold(), tableColumnWidth)
            rowList.add(row)

            row = createRow(
                    listOf(
                            address.street1 ?: context.getString(R.string.na), address.street2 ?: context.getString(R.string.na)
                    ), getTextProperties(), tableColumnWidth)
            rowList.add(row)

            // The city and state rows are added only when at least one of the two has text;
            // otherwise the table goes straight to postal code and country.
            if(!TextUtils.isEmpty(address.city) || !TextUtils.isEmpty(address.state)) {
                row = createRow(
                        listOf(
                                context.getString(R.string.city),
                                context.getString(R.string.state)
                        ),
                        getTextPropertiesBold(),
                        tableColumnWidth
                )
                rowList.add(row)

                // The state code is turned into a full name through the country list. When the
                // list, the country or the lookup gives null, the raw state value is shown.
                var state = NetworkUtility.fetchCountries(context)?.getStateNameFromStateCode(address.country, address.state) ?: address.state
                row = createRow(
                        listOf(
                                address.city ?: context.getString(R.string.na), state ?: context.getString(R.string.na)
                        ), getTextProperties(), tableColumnWidth)
                rowList.add(row)
            }

            row = createRow(listOf(context.getString(R.string.postal_code), context.getString(R.string.country)), getTextPropertiesBold(), tableColumnWidth )
            rowList.add(row)

            // The country is shown as its display name in the device locale, so "DE" reads
            // "Germany" on an English device. A null country is treated as "US".
            row = createRow(
                listOf(
                    address.postalCode ?: context.getString(R.string.na), Locale("", address.country
                        ?: "US").displayCountry
                ), getTextProperties(), tableColumnWidth
            )
            rowList.add(row)
        }
        // draw table
        doc.table.draw(rowList, getTableProperties())
        //empty line
        PdfHelper.addEmptyLine(doc, 1)
    }

    fun addSystemHeading(context: Context, doc: SimplyPdfDocument) {

        doc.text.write(context.getString(R.string.system), getTitleProperties())
        PdfHelper.addEmptyLine(doc, 1)
    }

    /**
     * Returns false at the first associated envoy whose communication is not "active", ignoring
     * case. Empty gateway lists, or gateways with no associated envoys, give true.
     */
    fun allAssociatedEnvoysAreActive(integratorGatewaySummaryInfo: List<IntegratorGatewaySummaryInfo>): Boolean {
        for (utilityBillingType in integratorGatewaySummaryInfo) {
            for (element in utilityBillingType.associatedEnvoysInfo) {
                if (!(element.communication.equals("active", ignoreCase = true))) {
                    Timber.d("allAssociatedEnvoysAreActive : envoy not active returning false for : $element")
                    return false
                }
            }
        }
        Timber.d("allAssociatedEnvoysAreActive : all envoy are active returning true")
        return true
    }

    /**
     * When override is true, it returns maxBackFeed, or 0.0 if that is null. Otherwise it computes
     * ((1.2 × mainLoadPanelBuster) − mainServiceBreakerRating) × 0.8, trimmed to two decimals,
     * with nulls treated as 0.0. For example, 200 and 200 give (240 − 200) × 0.8 = 32.0, and 100
     * and 200 give -64.0.
     */
    fun calculatePcsCurrentData(pcsData: PcsSettingData?): Double {
        return if (pcsData?.mainPanelCompatibility?.override == true) pcsData.mainPanelCompatibility?.maxBackFeed
            ?: 0.0 else Utility.trimToTwoDigitDecimal(
            ((1.2 * (pcsData?.mainPanelCompatibility?.mainLoadPanelBuster
                ?: 0.0)) - (pcsData?.mainPanelCompatibility?.mainServiceBreakerRating
                ?: 0.0)) * .8)
    }

    /**
     * Makes one TextCell per string, all with the same style and width. The row length therefore
     * equals the list size and must match the header row of the same table.
     */
    fun createRow(
        cellList: List<String>,
        textProperties: TextProperties,
        cellWidth: Int
    ): LinkedList<Cell> {
        val row = LinkedList<Cell>()
        for (information in cellList) {
            row.add(TextCell(information, textProperties, cellWidth))
        }
        return row
    }

    /**
     * Shows the na string when formatDateTime returns null.
     */
    fun formattedDate(context: Context, date: Date?): String {
        return DateUtils.formatDateTime(date) ?: context.getString(R.string.na)
    }

    /**
     * The type is uppercased, so matching ignores case; "agf" gives S_SERIES and "m215" gives
     * M_SERIES. Null, or any other value such as "IQ7", gives UNKNOWN. This method returns only
     * S_SERIES, M_SERIES or UNKNOWN.
     */
    fun getDeviceType(type: String?): DeviceType {
        type?.let {
            when {
                it.uppercase() == "AGF" -> {
                    return DeviceType.S_SERIES
                }

                // An empty string has no first character and falls through to UNKNOWN.
                // "AGF" and "TPM" are matched before the first-letter checks, so their own first
                // letters do not decide the series.
                it.uppercase().firstOrNull() == 'S' -> {
                    return DeviceType.S_SERIES
                }

                it.uppercase() == "TPM" -> {
                    return DeviceType.M_SERIES
                }

                it.uppercase().firstOrNull() == 'M' -> {
                    return DeviceType.M_SERIES
                }
            }
        }
        return DeviceType.UNKNOWN
    }

    /**
     * Bold black text at titleSize + 8, i.e. 24, the largest style here.
     */
    fun getHeaderTextProperties(): TextProperties {
        val textProperties = TextProperties()
        textProperties.textColor = "#000000"
        textProperties.textSize = titleSize + 8
        textProperties.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        return textProperties
    }

    fun getMajorVersion(version: String?): String? {
        return if (version != null) {
            try {
                val s = version.split(".").toTypedArray()
                val s1 = version.split(" ").toTypedArray()
                "${s[0]}.${s[1]}.${s[2]} ${s1[1]}"
            } catch (e: Exception) {
                version
            }
        } else version
    }

    /**
     * Returns the stored status only when the lowercased key is present and its value is not
     * empty. An empty map, a missing key or an empty value all give the not configured string.
     */
    fun getMeterStatus(meterMap: HashMap<String, String>, type: String, context: Context): String {
        if (meterMap.size > 0) {
            // The key is lowercased for containsKey and for the lookups, so a map whose keys are
            // lowercase returns a value for type in any case.
            if (meterMap.containsKey(type.lowercase(Locale.getDefault())) && !TextUtils.isEmpty(
                    meterMap[type.lowercase(Locale.getDefault())]
                )
            ) {
                return meterMap[type.lowercase(Locale.getDefault())]!!
            }
        }
        return context.getString(R.string.not_configured)
    }

    /**
     * The border style shared by every table drawn in this class.
     */
    fun getTableProperties(): TableProperties {
        val tableProperties = TableProperties()
        tableProperties.borderColor = "#000000"
        tableProperties.borderWidth = 1
        return tableProperties
    }

    /**
     * Callers may pass a size; by default it uses textSize (14).
     */
    fun getTextProperties(txtSize: Int = textSize): TextProperties {
        val textProperties = TextProperties()
        textProperties.textColor = "#000000"
        textProperties.textSize = txtSize
        textProperties.setAlignment(Layout.Alignment.ALIGN_NORMAL)
        textProperties.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        return textProperties
    }

    fun getTextPropertiesBold(): TextProperties {
        val textProperties = TextProperties()
        textProperties.textColor = "#000000"
        textProperties.textSize = textSize
        textProperties.setAlignment(Layout.Alignment.ALIGN_NORMAL)
        textProperties.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        return textProperties
    }

    /**
     * Size 12, with ALIGN_OPPOSITE placing text at the end edge, which is the right side in
     * left-to-right layouts.
     */
    fun getTextPropertiesRightAligned(): TextProperties {
        val textProperties = TextProperties()
        textProperties.textColor = "#000000"
        textProperties.textSize = 12
        textProperties.setAlignment(Layout.Alignment.ALIGN_OPPOSITE)
        textProperties.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        return textProperties
    }

    fun getTitleProperties(): TextProperties {
        val textProperties = TextProperties()
        textProperties.textColor = "#000000"
        textProperties.textSize = titleSize
        textProperties.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        return textProperties
    }

    /**
     * Returns false for a null part number or a null short part number. Otherwise it checks
     * whether the short form is in the metered envoy list.
     */
    fun isMetered(partNumber: String?, context: Context): Boolean {
        if (partNumber == null) return false
        val shortPartNumber = DeviceUtils.getShortPartNumber(partNumber)
        return shortPartNumber != null &&
                Constants.MeteredEnvoys.getMeteredEnvoys(context)
                    .contains(shortPartNumber)
    }

}
