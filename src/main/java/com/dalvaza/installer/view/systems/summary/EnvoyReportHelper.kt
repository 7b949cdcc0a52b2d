/*
 * Builds a PDF summary report for one system from an EnvoyReport and writes it under the reports
 * file path. generate creates the document, writes its sections in a fixed order and finishes the
 * document in a finally block whether or not writing failed. The sections run from header and
 * system details through gateway and EV charger blocks, envoy, meter and connection tables, site
 * configuration, hardware tables and HEMS, to grid-profile parameters and a footer. The private
 * helpers each produce one value or cell: meter status text, relay-state labels, PCS current
 * limits and the inverter family used to group grid-profile parameters. Fonts, table properties,
 * row building and several shared sections come from one SummaryUtils instance, which is created
 * per call and handed to every block.
 */
package com.dalvaza.installer.view.systems.summary

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.annotation.StringRes
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.PCSEnvoy
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnvoyReport
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.devices.SolrovoType
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.PdfHelper
import com.dalvaza.installer.utils.PdfHelper.addEmptyLine
import com.dalvaza.installer.utils.PdfHelper.finishDocument
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.capFirstChar
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoPreCommissioningState
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils
import com.wwdablu.soumya.simplypdf.SimplyPdfDocument
import com.wwdablu.soumya.simplypdf.composers.properties.TableProperties
import com.wwdablu.soumya.simplypdf.composers.properties.TextProperties
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import com.wwdablu.soumya.simplypdf.composers.properties.cell.Cell
import timber.log.Timber

/**
 * Holds no state of its own; everything a report needs is created inside generate and passed to
 * the private helpers as arguments.
 */
object EnvoyReportHelper {

    /**
     * Returns true only when every section and both footer lines were written without an
     * exception. Returns false at once, with no event logged and no listener call, when the PDF
     * cannot be created. Otherwise the outcome is logged as a summary_report_generation_status
     * event and the listener is notified. Sections appear in the PDF in the order their blocks run
     * here, so moving a block moves it in the report.
     */
    @SuppressLint("BinaryOperationInTimber")
    fun generate(context: Context,
                 system: EnSystem,
                 fileName: String,
                 envoyReport: EnvoyReport,
                 callCompleteListener: CallCompleteListener<Any>?): Boolean {
        // Declared before the try so the finally block can finish the same document after a
        // failure part way through.
        var document: SimplyPdfDocument
        // Becomes true only after the last footer line is written; the catch block resets it for
        // any exception.
        var done = false
        // This single helper supplies every text and table property, the row builder and the
        // shared sections, and is also passed to addSelreRoDetails.
        val summaryHelper = SummaryUtils()
        // When true, the envoy table's third column shows the tariff and the meters table gets a
        // storage meter column; when false, the envoy table shows the type and the tariff moves
        // into the meters table.
        val isSsAndSvSystem = SystemUtils.shouldShowStorageCT(context, system)

        // A null document ends the method with false before the try, so finishDocument, the event
        // log and the listener callback are all skipped.
        document = PdfHelper.createDocument(context, Constants.FilePath.REPORTS,
                                            fileName)
            ?: return false

        try {
            // Properties
            val headerProperties = summaryHelper.getHeaderTextProperties()
            // Titles are used for section headings, plain data properties for table cells and bold
            // data for header rows; the same objects are reused by every table below.
            val titleProperties = summaryHelper.getTitleProperties()
            val tableProperties = summaryHelper.getTableProperties()
            val dataProperties = summaryHelper.getTextProperties()
            val dataPropertiesBold = summaryHelper.getTextPropertiesBold()

            // Report header
            document.text.write(context.getString(R.string.envoy_report_title),
                headerProperties)
            // The date printed is the report's createdAt value, not the moment of generation.
            document.text.write(summaryHelper.formattedDate(context,
                envoyReport.createdAt), dataProperties)

            // Add empty line
            addEmptyLine(document, 1)

            summaryHelper.addSystemHeading(context, document)

            //Collect part numbers and software versions of the envoy and its associated envoys
            val integratorGatewaySerialNo = ArrayList<String?>()
            // Index 0 of both lists is the main envoy, and associated envoys follow in the same
            // order in each list, so position i in the part-number list and in the version list
            // describe the same device. Missing values stay in the lists as null entries.
            integratorGatewaySerialNo.add(envoyReport.envoy?.device?.partNumber)
            integratorGatewaySerialNo.addAll(envoyReport.integratorGatewaySummaryInfo?.associatedEnvoysInfo?.map { it.partNumber } ?: emptyList())
            val integratorGatewaySWVersion = ArrayList<String?>()
            integratorGatewaySWVersion.add(envoyReport.envoy?.device?.softwareVersion)
            integratorGatewaySWVersion.addAll(envoyReport.integratorGatewaySummaryInfo?.associatedEnvoysInfo?.map { it.swVersion } ?: emptyList())

            // If the gateway count has not been added, the gateway details are written
            // unconditionally. Otherwise they need the stricter check below, and a null gateway
            // summary writes nothing at all.
            if (!IntegratorGatewayUtils.isIntegratorGatewayCountAdded(system, context)) {
                summaryHelper.addIEEEGatewaySystemDetails(
                    context,
                    document,
                    integratorGatewaySerialNo,
                    integratorGatewaySWVersion
                )
            } else {
                //Gateway count already added: show details only when all associated envoys are active and validation is complete
                envoyReport.integratorGatewaySummaryInfo?.let {
                    // The single summary is wrapped in a list because the helper checks a list of
                    // summaries; both conditions must hold for the details to be written.
                    if (summaryHelper.allAssociatedEnvoysAreActive(listOf(it)) &&
                        SystemStatusUtils.isIntegratorGatewayValidationComplete(
                            context,
                            system.systemId
                        )
                    ) {
                        summaryHelper.addIEEEGatewaySystemDetails(
                            context,
                            document,
                            integratorGatewaySerialNo,
                            integratorGatewaySWVersion
                        )
                    }
                }
            }

            // The owner email may be null and is passed to the helper as it is.
            summaryHelper.addSystemDetails(document,
                context,
                system.systemName,
                system.reference,
                system.owner?.email,
                system.address)

            summaryHelper.addPELDetails(document, context, envoyReport.pelSettings)

            // Add EV charger details when supported
            if (SelreRoUtils.isSupported(context, SiteDataManager.getInstance().site)) {
                // Writes nothing, not even blank lines, when no EV chargers have been scanned.
                addSelreRoDetails(document,
                    context,
                    summaryHelper,
                    titleProperties,
                    tableProperties,
                    dataProperties,
                    dataPropertiesBold)
            }

            // Called for every report; the one element of the list may be null when the report has
            // no gateway summary.
            summaryHelper.addIntegratorGatewayInformation(
                context,
                document,
                listOf(envoyReport.integratorGatewaySummaryInfo),
                system.systemId
            )

            // Add empty line
            addEmptyLine(document, 1)

            // Shared width for all three-column tables below: envoy, meters, connections,
            // extenders, batteries and both load control kit tables. For example, a usable width
            // of 540 gives 180 per column. Tables with other column counts compute their own
            // width.
            val columnWidth = document.usablePageWidth / 3

            // The envoy, meter and connection tables are all skipped when this envoy's serial
            // number is connected to an integrator gateway.
            if (!IntegratorGatewayUtils.isConnectedToIG(
                    context, system,
                    envoyReport.envoy?.device?.serialNumber
                )
            ) {
                // Envoy information
                document.text.write(context.getString(R.string.envoy), titleProperties)

                // Add empty line
                addEmptyLine(document, 1)

                val envoyList: MutableList<LinkedList<Cell>> = LinkedList()

                // Envoy header
                envoyList.add(summaryHelper.createRow(
                    listOf(
                        context.getString(R.string.serial_number),
                        context.getString(R.string.software_version),
                        if (!isSsAndSvSystem) context.getString(R.string.type)
                        else context.getString(R.string.rate_structure)
                    ),
                    dataPropertiesBold,
                    columnWidth))
                val envoyRowData = ArrayList<String>()
                // An empty part number is passed when the envoy or its device is missing.
                var envoyType = EnvoyHelper.getEnvoyType(context,
                    envoyReport.envoy?.device?.partNumber ?: "")

                // Both IQ spellings collapse to plain ENVOY, compared case-insensitively, before
                // the display casing is applied.
                envoyType =
                    if (envoyType.equals("ENVOY-IQ", true)) "ENVOY"
                    else if (envoyType.equals("ENVOY IQ", true)) "ENVOY"
                    else envoyType

                // The replace is case-sensitive, so only uppercase ENVOY becomes Envoy and any
                // other casing passes through unchanged.
                var envoyTypeUpdated = envoyType?.replace("ENVOY", "Envoy")

                // Metered takes precedence over Standard. Example: ENVOY-S unmetered becomes
                // Envoy-S and then Envoy-S-Standard, while a metered one becomes Envoy-S-Metered.
                if (envoyTypeUpdated != null && envoyReport.envoy?.device?.isMetered(context) == true) {
                    envoyTypeUpdated += "-Metered"
                } else if (envoyTypeUpdated.equals("Envoy-S", true) ||
                    envoyTypeUpdated.equals("Envoy S", true)) {
                    envoyTypeUpdated += "-Standard"
                }

                // Both S variants keep their English text. Every other type has Envoy swapped for
                // the localized envoy string; for example, an unmetered ENVOY-IQ ends as Envoy and
                // is then localized.
                val isEnvoyType = envoyTypeUpdated != null && (
                        envoyTypeUpdated.startsWith("Envoy-S") ||
                                envoyTypeUpdated.startsWith("Envoy S")
                        )

                // Cell order must match the header row: serial number, software version, then
                // tariff or type.
                envoyRowData.add(envoyReport.envoy?.device?.serialNumber ?: context.getString(R.string.na))
                envoyRowData.add(EnvoyHelper.getSoftwareVersionFormatted(envoyReport.envoy!!) ?: context.getString(R.string.na))
                envoyRowData.add(
                    if (isSsAndSvSystem) envoyReport.tariff ?: context.getString(R.string.na)
                    else if (isEnvoyType) envoyTypeUpdated ?: context.getString(R.string.na)
                    else envoyTypeUpdated?.replace("Envoy", context.getString(R.string.envoy))
                        ?: context.getString(R.string.na)
                )

                // Envoy data
                envoyList.add(summaryHelper.createRow(envoyRowData, dataProperties, columnWidth))

                // Draw envoy data in table
                document.table.draw(envoyList, tableProperties)

                // Add empty line
                addEmptyLine(document, 1)

                val envoyMetersList: MutableList<LinkedList<Cell>> = LinkedList()

                // Meters header
                envoyMetersList.add(summaryHelper.createRow(
                    listOf(
                        context.getString(R.string.production_meter),
                        context.getString(R.string.consumption_meter),
                        if (isSsAndSvSystem) context.getString(R.string.storage_meter)
                        else context.getString(R.string.rate_structure)
                    ),
                    dataPropertiesBold,
                    columnWidth))

                //Meter list
                val meterRowData = ArrayList<String>()
                // Production and consumption columns are always present. A missing meter prints
                // only the disabled text, while a present meter goes through getMeterCell, which
                // adds its own status line.
                val envoyMeters = envoyReport.meters

                meterRowData.add(
                    if (envoyMeters.production == null) context.getString(R.string.disabled)
                    else getMeterCell(
                        context, envoyMeters.production,
                        envoyMeters.readings, false
                    )
                )
                // Only the consumption cell asks getMeterCell for the import or export direction
                // text.
                meterRowData.add(
                    if (envoyMeters.consumption == null) context.getString(R.string.disabled)
                    else getMeterCell(
                        context, envoyMeters.consumption,
                        envoyMeters.readings, true
                    )
                )
                // This branch mirrors the third header chosen above, so the row always has the
                // same three columns as its header.
                if (isSsAndSvSystem) {
                    meterRowData.add(
                        if (envoyMeters.storage == null) context.getString(R.string.disabled)
                        else getMeterCell(
                            context, envoyMeters.storage,
                            envoyMeters.readings, false
                        )
                    )
                } else {
                    meterRowData.add(envoyReport.tariff ?: context.getString(R.string.na))
                }

                // Meters data
                envoyMetersList.add(summaryHelper.createRow(meterRowData, dataProperties,
                    columnWidth))

                // Draw meters data in table
                document.table.draw(envoyMetersList, tableProperties)

                // Add empty line
                addEmptyLine(document, 1)

                val connectionsList: MutableList<LinkedList<Cell>> = LinkedList()

                // Connections header
                connectionsList.add(summaryHelper.createRow(
                    listOf(context.getString(R.string.connection_to_enlighten),
                        context.getString(R.string.last_report_to_enlighten),
                        context.getString(R.string.grid_profile)),
                    dataPropertiesBold,
                    columnWidth))

                //Connections list
                val connectionsRowData = ArrayList<String>()

                // A missing connection type prints NA instead of the connection label.
                connectionsRowData.add(
                    envoyReport.connectionType?.getText(context)
                        ?: context.getString(R.string.na)
                )
                connectionsRowData.add(summaryHelper.formattedDate(context,
                    envoyReport.lastReportDate))
                // Shows the selected grid profile name, or NA when no profile data was fetched.
                connectionsRowData.add(
                    envoyReport.agfProfiles?.selectedProfile ?: context.getString(R.string.na)
                )

                // Connections data
                connectionsList.add(summaryHelper.createRow(connectionsRowData, dataProperties,
                    columnWidth))

                // Draw connections data in table
                document.table.draw(connectionsList, tableProperties)

            }

            // PCS data
            Timber.i("PCS Improvements: Summary report: PCS Data: ${envoyReport.pcsData} " +
                    "AggregatePEL Data: ${envoyReport.aggregatePelData}")

            // Reads only the first PCS entry, and only when it is a PCSEnvoy; any one of the three
            // offering flags makes PCS count as supported. An empty list gives false without
            // indexing.
            val isPcsSupported = envoyReport.pcsData.isNotEmpty() &&
                    ((envoyReport.pcsData[0] as? PCSEnvoy)?.pcsOffering?.mPUAvoidance == true ||
                    (envoyReport.pcsData[0] as? PCSEnvoy)?.pcsOffering?.enchargeOversubscription == true
                    || (envoyReport.pcsData[0] as? PCSEnvoy)?.pcsOffering?.pVOversubscription == true)
            // True only when there is no battery mode data and aggregate PEL is absent or not
            // enabled, so its negation means battery mode exists or aggregate PEL is on. Example:
            // no battery mode and a first aggregate entry with pel = true gives false here, which
            // draws the site configuration table.
            val isPELSupported = envoyReport.batteryModeData.isEmpty() &&
                    (envoyReport.aggregatePelData.isEmpty() || envoyReport.aggregatePelData[0].pel != true)
            val isBatteryMode = envoyReport.batteryModeData.isNotEmpty()

            // Each row inside checks its own condition again, so the table holds the heading plus
            // only the rows whose data applies.
            if (isPcsSupported || !isPELSupported || isBatteryMode) {
                val siteConfigList: MutableList<LinkedList<Cell>> = LinkedList()

                // Site configuration header
                siteConfigList.add(summaryHelper.createRow(
                    listOf(context.getString(R.string.site_configuration)),
                    dataPropertiesBold,
                    document.usablePageWidth))

                // The first battery mode entry decides the wording: enable == true prints
                // import-only, and false or null prints export-only.
                if (envoyReport.batteryModeData.isNotEmpty()) {
                    val batteryModeTitle = String.format(if (envoyReport.batteryModeData[0].enable == true) {
                        context.getString(R.string.battery_mode_import_only)
                    }
                    else context.getString(R.string.battery_mode_export_only))
                    siteConfigList.add(summaryHelper.createRow(listOf(batteryModeTitle), dataProperties,
                        document.usablePageWidth))
                }

                if (envoyReport.pcsData.isNotEmpty()) {
                    // Either mPUAvoidance or PV oversubscription adds one current line, and the PV
                    // flag tells calculatePcsCurrentData which formula to use.
                    if (envoyReport.pcsData[0].pcsOffering?.mPUAvoidance == true || envoyReport.pcsData[0].pcsOffering?.pVOversubscription == true) {
                        val pcsTitle = String.format(
                            context.getString(R.string.pcs_summary_report_enlighten),
                            calculatePcsCurrentData(
                                envoyReport.pcsData[0],
                                envoyReport.pcsData[0].pcsOffering?.pVOversubscription == true
                            ).toString()
                        )
                        siteConfigList.add(summaryHelper.createRow(listOf(pcsTitle), dataProperties,
                            document.usablePageWidth))
                    }
                    if (envoyReport.pcsData[0].pcsOffering?.enchargeOversubscription == true) {
                        // Both breakers above zero select the two-value DER wording, and only the
                        // Encharge breaker above zero selects the single-value wording. Otherwise
                        // no Encharge line is added; for example, Encharge 40.0 with DER 0 gives
                        // the single-value text. Grid-tied sites use their own wording in each
                        // case.
                        if ((envoyReport.pcsData[0].enchargeBreaker ?: 0.0) > 0.0 && (envoyReport.pcsData[0].der3Breaker ?: 0.0) > 0.0) {
                            val enchargeTitle = if (system.isGridTiedSite) {
                                String.format(context.getString(
                                    R.string.encharge_oversubscription_grid_tied_der_summary_report,
                                    (Utility.trimToTwoDigitDecimal(envoyReport.pcsData[0].enchargeBreaker ?: 0.0)).toString(),
                                    (Utility.trimToTwoDigitDecimal(
                                        envoyReport.pcsData[0].der3Breaker ?: 0.0
                                    )).toString()
                                ))
                            } else {
                                String.format(context.getString(
                                    R.string.encharge_oversubscription_der_summary_report,
                                    (Utility.trimToTwoDigitDecimal(envoyReport.pcsData[0].enchargeBreaker ?: 0.0)).toString(),
                                    (Utility.trimToTwoDigitDecimal(
                                        envoyReport.pcsData[0].der3Breaker ?: 0.0
                                    )).toString()
                                ))
                            }
                            siteConfigList.add(summaryHelper.createRow(listOf(enchargeTitle), dataProperties,
                                document.usablePageWidth))
                        } else if ((envoyReport.pcsData[0].enchargeBreaker ?: 0.0) > 0.0) {
                            val enchargeTitle = if (system.isGridTiedSite) {
                                String.format(context.getString(
                                    R.string.encharge_oversubscription_grid_tied_summary_report,
                                    (Utility.trimToTwoDigitDecimal(envoyReport.pcsData[0].enchargeBreaker ?: 0.0)).toString()
                                ))
                            } else {
                                String.format(context.getString(
                                    R.string.encharge_oversubscription_summary_report,
                                    (Utility.trimToTwoDigitDecimal(envoyReport.pcsData[0].enchargeBreaker ?: 0.0)).toString()
                                ))
                            }
                            siteConfigList.add(summaryHelper.createRow(listOf(enchargeTitle), dataProperties,
                                document.usablePageWidth))
                        }
                    }
                }

                // Only the first aggregate entry is read, and a missing limit prints as 0.
                if (envoyReport.aggregatePelData.isNotEmpty() && envoyReport.aggregatePelData[0].pel == true) {
                    val pelTitle = String.format(context.getString(
                        R.string.aggregate_pel_summary_report,
                        (envoyReport.aggregatePelData[0].pelLimit ?: 0).toString()
                    ))
                    siteConfigList.add(summaryHelper.createRow(listOf(pelTitle), dataProperties,
                        document.usablePageWidth))
                }

                // The PCS version line is added whenever a version exists, but only inside the
                // outer site configuration condition.
                envoyReport.pcsVersion?.let {
                    val pcsVersion = String.format(context.getString(
                        R.string.pcs_version_summary_report,
                        it))
                    siteConfigList.add(summaryHelper.createRow(listOf(pcsVersion), dataProperties,
                        document.usablePageWidth))
                }

                // Draw site configuration data in table
                document.table.draw(siteConfigList, tableProperties)
            }

            // Add empty line
            addEmptyLine(document, 2)

            // Hardware
            var titleString = StringBuilder()
            // Microinverters
            if (envoyReport.isNonDalvazaPvEnabled == true) {
                // With isNonDalvazaPvEnabled true, the count and the string-inverter plural come
                // from the non-Dalvaza PV inverter list; otherwise the microinverter list and
                // plural are used.
                val size = envoyReport.nonDalvazaPvInverters.size
                titleString.append(context.resources.getQuantityString(R.plurals.n_string_inverters,
                    size,
                    size))
                // The inverter label is always appended, even for zero, and is always followed by
                // the separator, so the title always has a ", " to trim.
                titleString.append(", ")
            } else {
                val size = envoyReport.microinverters.size
                titleString.append(context.resources.getQuantityString(R.plurals.n_microinverters,
                    size,
                    size))
                titleString.append(", ")
            }

            // Solrovo
            val sizeSolrovo = envoyReport.solrovo.size
            // The label is built even for a zero count because the same string is reused later as
            // the heading of the Solrovo section.
            val quantityNameSolrovo =
                context.resources.getQuantityString(R.plurals.n_solrovo, sizeSolrovo,
                    sizeSolrovo)
            if (sizeSolrovo > 0) titleString.append(quantityNameSolrovo)
                .append(", ")
            // Encharge
            val sizeEcharge = envoyReport.encharges.size
            val quantityNameEcharge =
                context.resources.getQuantityString(R.plurals.n_encharge, sizeEcharge,
                    sizeEcharge)
            if (sizeEcharge > 0) titleString.append(quantityNameEcharge)
                .append(", ")

            // Extender
            val sizeExtender = envoyReport.extender.size
            val quantityNameExtender =
                context.resources.getQuantityString(R.plurals.n_extender, sizeExtender,
                    sizeExtender)
            if (sizeExtender > 0) titleString.append(quantityNameExtender)
                .append(", ")

            // Generators
            val sizeGenerator = envoyReport.generatorConfig.size
            val quantityNameGenerator =
                context.resources.getQuantityString(R.plurals.n_generator, sizeGenerator,
                    sizeGenerator)
            if (sizeGenerator > 0) titleString.append(quantityNameGenerator)
                .append(", ")

            // Batteries
            val sizeBatteries = envoyReport.batteries.size
            val quantityNameBatteries =
                context.resources.getQuantityString(R.plurals.n_batteries, sizeBatteries,
                    sizeBatteries)
            if (sizeBatteries > 0) titleString.append(quantityNameBatteries)
                .append(", ")

            // Q-Relays
            val sizeQRelays = envoyReport.qRelays.size
            val quantityNameQRelays =
                context.resources.getQuantityString(R.plurals.n_q_relays, sizeQRelays,
                    sizeQRelays)
            if (sizeQRelays > 0) titleString.append(quantityNameQRelays)
                .append(", ")

            // Load Control kit
            val sizeLKit = envoyReport.loadControlKits?.scanned?.size ?: 0
            val quantityNameLKit =
                context.resources.getQuantityString(
                    R.plurals.n_load_control_kit,
                    sizeLKit,
                    sizeLKit
                )
            if (sizeLKit > 0) titleString.append(quantityNameLKit).append(", ")

            // Load Control kit Purchased
            val sizeLKitPurchased = envoyReport.loadControlKits?.ordered?.size ?: 0
            // Purchased kits use a fixed string with no count, unlike every other label in the
            // title.
            val quantityNameLKitPurchased =
                context.getString(R.string.n_load_control_kit_purchased)
            if (sizeLKitPurchased > 0) titleString.append(quantityNameLKitPurchased)
                .append(", ")

            // Generate hardware title
            var title = titleString.toString()
            // Every appended label ends with ", ", so cutting at the last one drops the trailing
            // separator.
            title = title.substring(0, title.lastIndexOf(", "))

            // Draw hardware title
            document.text.write(title, titleProperties)

            // Groups microinverters by the inverter family derived from their grid-profile device
            // record type, and only microinverters with agf data are included. Its keys decide
            // which families appear in the grid-profile section near the end.
            val allInverters = HashMap<DeviceType, ArrayList<InventoryResponse.InventoryDevice>>()
            // Groups microinverters by the type looked up from the short part number. Unmatched
            // part numbers go under the "~~UNKNOWN" key, which is also passed to
            // addMicroInvertersDetails as its unknown marker, and microinverters without a part
            // number are left out.
            val allInvertersWithPartNumber = HashMap<String, ArrayList<InventoryResponse.InventoryDevice>>()

            envoyReport.microinverters.forEach { micro ->
                micro.agf?.let { agf ->
                    val type = getDeviceType(agf.deviceRecordType)

                    if (!allInverters.containsKey(type)) {
                        allInverters[type] = ArrayList()
                    }
                    allInverters[type]?.add(micro)
                }

                micro.partNumber?.let {
                    val inverterType = Constants.getMicroinverterTypeFromPartNumber(context,
                        DeviceUtils.getShortPartNumber(it)) ?: "~~UNKNOWN"
                    if (!allInvertersWithPartNumber.containsKey(inverterType)) {
                        allInvertersWithPartNumber[inverterType] = ArrayList()
                    }

                    allInvertersWithPartNumber[inverterType]?.add(micro)
                }
            }

            // Exactly one of the two inverter sections is written, chosen by the same flag that
            // chose the hardware title label.
            if (envoyReport.isNonDalvazaPvEnabled == true) {
                summaryHelper.addNonDalvazaPVDetails(context, document, envoyReport)
            } else {
                // Inverters information
                summaryHelper.addMicroInvertersDetails(
                    context, document,
                    allInvertersWithPartNumber,
                    "~~UNKNOWN"
                )
            }

            // Solrovo information
            if (envoyReport.solrovo.isNotEmpty()) {
                // Add empty line
                addEmptyLine(document, 1)

                // The heading reuses the plural label built for the hardware title.
                document.text.write(quantityNameSolrovo, titleProperties)

                // Add empty line
                addEmptyLine(document, 1)

                // The ESUB column appears only for SOLROVO_R2 systems that also have IQ8
                // microinverters.
                val isMultiESubSystem = SystemUtils.getSolrovoTypeFromSystem(context, system) == SolrovoType.SOLROVO_R2 &&
                        SystemUtils.hasMicroInverterOfType(context, "IQ8", system) == true

                val solroVoList: MutableList<LinkedList<Cell>> = LinkedList()

                // Create a list of column headings programmatically
                val headings = mutableListOf(
                    context.getString(R.string.serial_number),
                    context.getString(R.string.state),
                    context.getString(R.string.grid_status)
                )

                // The ESUB heading is added before firmware so that headers and rows keep the same
                // order. Example: with ESUB, 540 split over 5 headings gives 108 per column;
                // without it, 4 headings give 135.
                if (isMultiESubSystem) headings.add(context.getString(R.string.esub))

                headings.add(context.getString(R.string.firmware_version_text))

                // Calculate the width based on the number of headings
                val newColumnWidth = document.usablePageWidth / headings.size

                // Add the header row with the dynamically created headings
                solroVoList.add(
                    summaryHelper.createRow(
                        headings,
                        dataPropertiesBold,
                        newColumnWidth
                    )
                )

                // Create solroVo rows dynamically
                envoyReport.solrovo.forEach { solroVo ->
                    val rowData = mutableListOf(
                        solroVo.serialNum,
                        solroVo.getAdminStateValue(context),
                        getSolrovoGridState(context, solroVo)
                    )

                    if (isMultiESubSystem) {
                        val esubText = SystemUtils.getESUBStatus(context, envoyReport.esubStatus)
                            ?: context.getString(R.string.not_present)
                        // The same ESUB status from the report is repeated on every Solrovo row.
                        rowData.add(esubText) // "Not Present" when no ESUB status is available
                    }

                    rowData.add(solroVo.version.getDisplayableTextForVersionField())

                    // Add the row to the table
                    solroVoList.add(
                        summaryHelper.createRow(
                            rowData,
                            dataProperties,
                            newColumnWidth
                        )
                    )
                }

                // Draw the solroVo table
                document.table.draw(solroVoList, tableProperties)
            }

            // Encharges information
            val isPhaseEnabled = SiteDataManager.getInstance().site?.isEnchargePhaseEnabledBasedOnSystemCategory(context) == true
            // The port column appears only with at least one Solrovo and at least one Encharge
            // whose DER type matches a known NA or ROW index.
            val isEnchargePortTypePresent = envoyReport.solrovo.isNotEmpty() && envoyReport.encharges.isNotEmpty()
                    && envoyReport.encharges.any { DERIndexEnumNA.values().any { erp -> erp.type == it.DER_TYPE } || DERIndexEnumROW.values().any { erp -> erp.type == it.DER_TYPE } }


            if (envoyReport.encharges.isNotEmpty()) {
                // Add empty line
                addEmptyLine(document, 1)
                document.text.write(quantityNameEcharge, titleProperties)
                // Add empty line
                addEmptyLine(document, 1)

                val enChargeList: MutableList<LinkedList<Cell>> = LinkedList()

                // Headers follow the same order as each data row: serial, state, charge, optional
                // phase, optional port and firmware. That means three to six columns, for example
                // 540 / 6 = 90 each, or 540 / 4 = 135 with neither optional column.
                val mutableListEnchargeHeaderOptions = mutableListOf(
                    context.getString(R.string.serial_number),
                    context.getString(R.string.state),
                    context.getString(R.string.state_of_charge)
                )

                if (isPhaseEnabled) {
                    mutableListEnchargeHeaderOptions.add(context.getString(R.string.phase))
                }
                if (isEnchargePortTypePresent) {
                    mutableListEnchargeHeaderOptions.add(context.getString(R.string.port))
                }
                mutableListEnchargeHeaderOptions.add(context.getString(R.string.firmware_version_text))

                val eChargeColumnWidth = document.usablePageWidth / mutableListEnchargeHeaderOptions.size

                // Encharge header
                enChargeList.add(summaryHelper.createRow(
                    mutableListEnchargeHeaderOptions,
                    dataPropertiesBold,
                    eChargeColumnWidth))

                // Encharge data
                envoyReport.encharges.forEach { eCharge ->
                    val mutableListEncharge = mutableListOf(
                        eCharge.serialNum,
                        eCharge.getAdminStateValue(context),
                        (eCharge.percentFull?.let{ "$it"+ "%"} ?: context.getString(R.string.na))
                    )
                    // Phase is not part of the report; it is looked up from the cached site's
                    // encharges by serial number, the first match wins, and no match prints NA.
                    val filteredSite = SiteDataManager.getInstance().site?.encharges?.filter { it.serialNumber == eCharge.serialNum }
                    if(isPhaseEnabled) {
                        mutableListEncharge.add(
                            (filteredSite?.firstOrNull()?.phase ?: context.getString(R.string.na))
                                .toString()
                        )
                    }
                    if (isEnchargePortTypePresent) {
                        // Once the port column is on, every row gets a port cell, and a missing
                        // DER type prints the DER_NONE type.
                        mutableListEncharge.add(eCharge.DER_TYPE ?: DERIndexEnumNA.DER_NONE.type)
                    }

                    mutableListEncharge.add(eCharge.version.getDisplayableTextForVersionField())
                    enChargeList.add(summaryHelper.createRow(mutableListEncharge, dataProperties,
                        eChargeColumnWidth))
                }

                // Draw encharge data in table
                document.table.draw(enChargeList, tableProperties)
            }

            // Extenders
            if (envoyReport.extender.isNotEmpty()) {
                // Add empty line
                addEmptyLine(document, 1)
                document.text.write(quantityNameExtender, titleProperties)
                // Add empty line
                addEmptyLine(document, 1)

                val extendersList: MutableList<LinkedList<Cell>> = LinkedList()

                // Extenders header
                extendersList.add(summaryHelper.createRow(
                    listOf(context.getString(R.string.serial_number),
                        context.getString(R.string.part_number),
                        context.getString(R.string.status)),
                    dataPropertiesBold,
                    columnWidth))

                // Extenders data
                envoyReport.extender.forEach { extender ->
                    val rowData = ArrayList<String>()
                    rowData.add(extender.serialNumber ?: context.getString(R.string.na))
                    rowData.add(extender.partNumber ?: context.getString(R.string.na))
                    rowData.add(extender.status ?: context.getString(R.string.na))
                    extendersList.add(summaryHelper.createRow(rowData, dataProperties,
                        columnWidth))
                }

                // Draw extenders data in table
                document.table.draw(extendersList, tableProperties)
            }

            // Generator
            if (envoyReport.generatorConfig.isNotEmpty()) {
                // Add empty line
                addEmptyLine(document, 1)
                document.text.write(quantityNameGenerator, titleProperties)
                // Add empty line
                addEmptyLine(document, 1)

                val generatorList: MutableList<LinkedList<Cell>> = LinkedList()

                // The generator table has five columns, so each gets a fifth of the usable width.
                val column3 = document.usablePageWidth / 5

                // Generator header
                generatorList.add(summaryHelper.createRow(listOf(context.getString(R.string.manufacturer_name),
                    context.getString(R.string.model), context.getString(R.string.type),
                    context.getString(R.string.start_type),
                    context.getString(R.string.status)), dataPropertiesBold, column3))

                // Generator data
                envoyReport.generatorConfig.forEach { generator ->

                    var startType = generator.startType
                    // A case-insensitive match against the localized auto or manual word replaces
                    // the value with the localized spelling; any other text passes through
                    // unchanged.
                    if (startType.equals(context.getString(R.string.auto), true)) {
                        startType = context.getString(R.string.auto)
                    }
                    if (startType.equals(context.getString(R.string.manual), true)) {
                        startType = context.getString(R.string.manual)
                    }

                    // Every generator row shows the first entry of the report's generator status
                    // list in its status column.
                    val rowData = arrayListOf(
                        generator.manufacturer ?: context.getString(R.string.na),
                        generator.model ?: context.getString(R.string.na),
                        generator.generatorType ?: context.getString(R.string.na),
                        startType ?: context.getString(R.string.na),
                        envoyReport.generatorStatus[0]
                    )
                    generatorList.add(summaryHelper.createRow(rowData, dataProperties,
                        column3))
                }

                // Draw generator data in table
                document.table.draw(generatorList, tableProperties)
            }

            // Battery
            if (envoyReport.batteries.isNotEmpty()) {
                // Add empty line
                addEmptyLine(document, 1)
                document.text.write(quantityNameBatteries, titleProperties)
                // Add empty line
                addEmptyLine(document, 1)

                val batteryList: MutableList<LinkedList<Cell>> = LinkedList()

                // Battery header
                batteryList.add(summaryHelper.createRow(
                    listOf(context.getString(R.string.serial_number),
                        context.getString(R.string.last_report),
                        context.getString(R.string.state_of_charge)),
                    dataPropertiesBold, columnWidth))

                // Battery data
                envoyReport.batteries.forEach { battery ->
                    val rowData = ArrayList<String>()
                    rowData.add(battery.serialNumber ?: context.getString(R.string.na))
                    rowData.add(summaryHelper.formattedDate(context, battery.lastReportDate))
                    // Charge is printed with a % suffix, and a missing percentage prints NA.
                    rowData.add(battery.percentFull?.let{ "$it"+ "%"} ?: context.getString(R.string.na))
                    batteryList.add(summaryHelper.createRow(rowData, dataProperties,
                        columnWidth))
                }

                // Draw battery data in table
                document.table.draw(batteryList, tableProperties)
            }

            // Q-Relays
            if (envoyReport.qRelays.isNotEmpty()) {
                // Add empty line
                addEmptyLine(document, 1)
                document.text.write(quantityNameQRelays, titleProperties)
                // Add empty line
                addEmptyLine(document, 1)

                val torriLiaList: MutableList<LinkedList<Cell>> = LinkedList()

                // The Q-relay table has only two columns, each half the usable width.
                val column2 = document.usablePageWidth / 2

                // TorriLia header
                torriLiaList.add(summaryHelper.createRow(
                    listOf(context.getString(R.string.serial_number),
                        context.getString(R.string.last_report)), dataPropertiesBold, column2))

                // TorriLia data
                envoyReport.qRelays.forEach { torriLia ->
                    val rowData = ArrayList<String>()
                    rowData.add(torriLia.serialNumber ?: context.getString(R.string.na))
                    rowData.add(summaryHelper.formattedDate(context, torriLia.lastReportDate))
                    torriLiaList.add(summaryHelper.createRow(rowData, dataProperties, column2))
                }

                // Draw torriLia data in table
                document.table.draw(torriLiaList, tableProperties)
            }

            // Load Control Kit
            if (envoyReport.loadControlKits?.scanned?.isNotEmpty() == true) {
                // Add empty line
                addEmptyLine(document, 1)
                document.text.write(quantityNameLKit, titleProperties)
                // Add empty line
                addEmptyLine(document, 1)

                val lKitList: MutableList<LinkedList<Cell>> = LinkedList()

                // LKit header
                lKitList.add(
                    summaryHelper.createRow(
                    listOf(context.getString(R.string.serial_number),
                        context.getString(R.string.status),
                        context.getString(R.string.created_on)), dataPropertiesBold, columnWidth))

                // LKit data
                envoyReport.loadControlKits?.scanned?.forEach { scanned ->
                    val rowData = ArrayList<String>()
                    rowData.add(scanned.serial_number)
                    // A missing status prints not-available, and so does a created value for which
                    // DateUtils returns null.
                    rowData.add(scanned.status?.capFirstChar() ?: context.getString(R.string.not_available))
                    rowData.add(
                        DateUtils.getFormattedStringDate(scanned.created) ?: context.getString(R.string.not_available))
                    lKitList.add(summaryHelper.createRow(rowData, dataProperties, columnWidth))
                }

                // Draw LKit data in table
                document.table.draw(lKitList, tableProperties)
            }

            // Load Control Kit Purchase
            if (envoyReport.loadControlKits?.ordered?.isNotEmpty() == true) {
                // Add empty line
                addEmptyLine(document, 1)
                document.text.write(quantityNameLKitPurchased, titleProperties)
                // Add empty line
                addEmptyLine(document, 1)

                val lKitPurchaseList: MutableList<LinkedList<Cell>> = LinkedList()

                // LKit Purchase header
                lKitPurchaseList.add(summaryHelper.createRow(
                    listOf(context.getString(R.string.order_id),
                        context.getString(R.string.purchase_status),
                        context.getString(R.string.purchased_on)), dataPropertiesBold, columnWidth))

                // LKit Purchase data
                envoyReport.loadControlKits?.ordered?.forEach { ordered ->
                    val rowData = ArrayList<String>()
                    // An order_id that is null or not above zero sets all three cells to
                    // not-available, so status and placement time appear only for positive ids.
                    // Example: order_id 0 gives three not-available cells.
                    rowData.add((ordered.order_id?:0)
                        .let { if(it > 0) ordered.order_id.toString() else context.getString(R.string.not_available) })
                    rowData.add((ordered.order_id?:0)
                        .let { if(it > 0) ordered.status?.capFirstChar() ?: context.getString(R.string.not_available) else context.getString(R.string.not_available) })
                    // placed_on holds seconds since epoch
                    rowData.add((ordered.order_id?:0)
                        .let { if(it > 0) SimpleDateFormat("dd MMMM yyyy, hh:mm aaa").format(ordered.placed_on?.let { placedOn ->
                            Date(1000 * placedOn.toLong())
                        }) else context.getString(R.string.not_available) })
                    lKitPurchaseList.add(summaryHelper.createRow(rowData, dataProperties, columnWidth))
                }

                // Draw LKit Purchase data in table
                document.table.draw(lKitPurchaseList, tableProperties)
            }

            // HEMS
            SiteDataManager.getInstance().site?.hemsGateways?.let { hemsGateway ->
                if (hemsGateway.isNotEmpty()) {
                    // The HEMS data comes from the cached site, not from envoyReport, and only the
                    // first gateway in the list is printed.
                    val hemsList: MutableList<LinkedList<Cell>> = LinkedList()
                    val column2 = document.usablePageWidth / 2

                    addEmptyLine(document, 1)

                    document.text.write(context.getString(R.string.hems), titleProperties)

                    addEmptyLine(document, 1)

                    // HEMS header
                    hemsList.add(
                        summaryHelper.createRow(
                            listOf(
                                context.getString(R.string.serial_num_hub_id),
                                context.getString(R.string.activation_status)
                            ), dataPropertiesBold, column2
                        )
                    )

                    var rowData = ArrayList<String>()

                    rowData.add(hemsGateway[0].serialNumber)
                    rowData.add(
                        if (hemsGateway[0].isActive) context.getString(R.string.active) else
                            context.getString(R.string.pending)
                    )

                    // Add the data row to the table below the header
                    hemsList.add(summaryHelper.createRow(rowData, dataProperties, column2))

                    // Draw HEMS data in table
                    document.table.draw(hemsList, tableProperties)
                }
            }

            // AGF - Profiles
            val groups = envoyReport.agfProfileResponse.groups
            // The outer loop runs over inverter families in enum declaration order and the inner
            // loop over group names in sorted order. Only families present in allInverters are
            // visited, so none appear without a matching microinverter.
            if (groups?.isNotEmpty() == true) {
                allInverters.keys.sorted().forEach {invertersType ->
                    var shouldDrawTypeText = true

                    // A fresh parameter table is built for each group, and it is drawn only if at
                    // least one of its parameters maps to the current family.
                    groups.keys.sorted().forEach { groupName ->
                        val group = groups[groupName]

                        val rowData = ArrayList<String>()

                        val agfProfilesList: MutableList<LinkedList<Cell>> = LinkedList()

                        val column2 = document.usablePageWidth / 2

                        agfProfilesList.add(
                            summaryHelper.createRow(
                                listOf(
                                    context.getString(R.string.parameter),
                                    context.getString(R.string.value)
                                ), dataPropertiesBold, column2
                            )
                        )

                        var goHeader = false
                        group?.parameters?.let { parameters ->
                            parameters.keys.sorted().forEach { paramId ->
                                val param = parameters[paramId]
                                param?.let {
                                    // A parameter belongs to the family returned by getDeviceType
                                    // for its type, the same mapping used to fill allInverters.
                                    // Example: type TPM lands in M_SERIES.
                                    if (getDeviceType(param.type) == invertersType) {
                                        var value = it.displayValue

                                        // Units are appended after a space only when they are
                                        // non-empty.
                                        if (!TextUtils.isEmpty(it.units)) {
                                            value += " " + it.units
                                        }

                                        rowData.add(it.label ?: "")
                                        rowData.add(value ?: "")

                                        agfProfilesList.add(
                                            summaryHelper.createRow(
                                                rowData,
                                                dataProperties,
                                                column2
                                            )
                                        )

                                        // rowData is a single list reused for every parameter row:
                                        // it is filled with label and value, passed to createRow,
                                        // then emptied.
                                        rowData.clear()
                                        goHeader = true
                                    }
                                }
                            }
                        }

                        if (goHeader) {
                            // The family heading is written once, before the first group that has
                            // matching parameters, and the flag stops it repeating for later
                            // groups.
                            if (shouldDrawTypeText) {
                                addEmptyLine(document, 1)

                                var text = context.getString(invertersType.text)
                                // The S_SERIES heading names both the S and IQ series in a single
                                // combined string.
                                if (invertersType == DeviceType.S_SERIES) {
                                    text = context.getString(R.string.x_and_y,
                                        text,
                                        context.getString(DeviceType.IQ_SERIES.text))
                                }

                                text += " - " + context.getString(R.string.settings)
                                document.text.write(text, titleProperties)

                                shouldDrawTypeText = false
                            }

                            addEmptyLine(document, 1)

                            document.text.write(group?.label ?: "", titleProperties)

                            addEmptyLine(document, 1)

                            document.table.draw(agfProfilesList, tableProperties)
                        }
                    }
                }
            }

            // Add empty line
            addEmptyLine(document, 3)

            val rightPaddingProperties = summaryHelper.getTextPropertiesRightAligned()
            document.text.write(context.getString(R.string.generated_by, context.getString(R.string.app_name)),
                rightPaddingProperties)
            document.text.write(context.getString(R.string.all_rights_reserved,
                Calendar.getInstance()[Calendar.YEAR]), rightPaddingProperties)

            done = true

        } catch (e: Exception) {
            // Any exception while writing is logged and swallowed; the content written so far is
            // still finished below.
            Timber.i("EnvoyReportHelper " + e.message)
            Timber.e("Exception : " + e.localizedMessage)
            done = false

        } finally {
            // Runs whether the try completed or threw, so a created document is finished in both
            // cases.
            finishDocument(document)
        }

        // The event is logged only after the document has been finished, with status done or
        // failed taken from the done flag.
        DalvazaEventManager.getInstance(context)?.logEvent(
            "summary_report_generation_status", DalvazaEventParam(
                eventStatus = if(done) "done" else "failed"))
        callCompleteListener?.onComplete(true,null)

        return done
    }

    /**
     * Writes an EV charger heading and a three-column table from the repository's scanned
     * chargers, and returns before any output when that list is empty. The status column shows
     * provisioned only for PAIRED; every other pre-commissioning state reads as provisioning
     * incomplete.
     */
    private fun addSelreRoDetails(document: SimplyPdfDocument,
                                    context: Context,
                                    summaryHelper: SummaryUtils,
                                    titleProperties: TextProperties,
                                    tableProperties: TableProperties,
                                    dataProperties: TextProperties,
                                    dataPropertiesBold: TextProperties) {
        // Get scanned EV chargers
        val selreRoRepo = SelreRoRepoImpl.getInstance(context)
        val evChargers = selreRoRepo.getScannedEvChargers()

        if (evChargers.isEmpty()) return

        val ervChargersList: MutableList<LinkedList<Cell>> = LinkedList()

        val columnWidth = document.usablePageWidth / 3

        // Add empty line
        addEmptyLine(document, 1)
        document.text.write(context.getString(R.string.iq_ev_charger), titleProperties)
        // Add empty line
        addEmptyLine(document, 1)

        // EV Chargers header
        ervChargersList.add(
            summaryHelper.createRow(
                listOf(
                    context.getString(R.string.serial_number),
                    context.getString(R.string.status),
                    context.getString(R.string.last_report)
                ),
                dataPropertiesBold,
                columnWidth
            )
        )

        // EV Chargers data
        evChargers.forEach { eChargerList ->
            val rowData = ArrayList<String>()
            // The serial number is converted with toString, and a null serial prints NA.
            rowData.add(eChargerList.serialNo?.toString() ?: context.getString(R.string.na))
            rowData.add(
                if (eChargerList.preCommissioningState == SelreRoPreCommissioningState.PAIRED) context.getString(
                    R.string.provisioned_
                ) else context.getString(R.string.provisioning_incomplete)
            )
            rowData.add(
                eChargerList.lastReportedAt?.let {
                    // The last report time uses this fixed pattern, and a null time prints NA.
                    DateUtils.DateFormat.get(
                        "dd MMM yyyy, hh:mm aa"
                    ).format(it)
                } ?: context.getString(
                    R.string.na
                )
            )
            ervChargersList.add(summaryHelper.createRow(rowData, dataProperties, columnWidth))
        }

        // Draw EV Chargers data in table
        document.table.draw(ervChargersList, tableProperties)
    }

    /**
     * With PV oversubscription, the PV breaker is returned as it is, or 0.0 when missing, with no
     * trimming. Otherwise an override returns the controlled export current limit trimmed to two
     * decimals. Failing both, the limit is (busbar × 1.2 − main breaker) × 0.8; busbar 200 and
     * breaker 200 give (240 − 200) × 0.8 = 32.0. Missing values count as 0.0, and a breaker above
     * 1.2 × busbar gives a negative result.
     */
    private fun calculatePcsCurrentData(pcsEnvoy: PCSEnvoy?, isPvOverSub: Boolean): Double {
        return if (isPvOverSub) pcsEnvoy?.pvBreaker ?: 0.0 else if(pcsEnvoy != null && pcsEnvoy.override == true) Utility.trimToTwoDigitDecimal(pcsEnvoy.controlledExportCurrentLimit) else {
            val mainCircuitBreaker = pcsEnvoy?.mainCircuitBreaker ?: 0.0
            val mainPanelBusBar = pcsEnvoy?.mainPanelBusbar ?: 0.0
            Utility.trimToTwoDigitDecimal(((mainPanelBusBar * 1.2) - mainCircuitBreaker) * 0.8)
        }
    }

    /**
     * Compares toUpCase of the type with AGF, which maps to S_SERIES, and TPM, which maps to
     * M_SERIES; null or any other type gives UNKNOWN. IQ_SERIES is never returned here and is used
     * only in heading text.
     */
    private fun getDeviceType(type: String?) : DeviceType {
        type?.let {
            if (it.toUpCase() == "AGF") {
                return DeviceType.S_SERIES
            } else if (it.toUpCase() == "TPM") {
                return DeviceType.M_SERIES
            }
        }
        return DeviceType.UNKNOWN
    }

    /**
     * Declaration order is also the sort order used in the grid-profile section, since enums sort
     * by ordinal; text is the string resource for the family heading.
     */
    enum class DeviceType(@StringRes val text: Int) {
        UNKNOWN(R.string.microinverters),
        S_SERIES(R.string.s_series_microinverters),
        M_SERIES(R.string.m_series_microinverters),
        IQ_SERIES(R.string.iq_series_microinverters);
    }

    /**
     * Builds one meter cell from an optional lifetime line followed by a status line. A meter
     * counts as enabled only when it is non-null, isEnabled and has a metering status; otherwise
     * only the status line with the disabled text is produced.
     */
    @SuppressLint("StringFormatInvalid")
    private fun getMeterCell(context: Context,
                             meter: MeterResponse?,
                             meterReadingsList: ArrayList<MeterReadingsResponse>?,
                             showDirection: Boolean): String {
        var cell = ""

        val isEnabledAndConfigured = meter != null && meter.isEnabled && meter.meteringStatus != null

        //Meter Lifetime value
        if (meter != null && isEnabledAndConfigured) {
            meterReadingsList?.let {
                // The reading is matched to the meter by eid and the first match wins; with no
                // match, or a null list, the lifetime line is left out.
                it.firstOrNull { meterReading -> meter.eid == meterReading.eid }
                    ?.let { eidAwareMeterReading ->
                        val lifetime = eidAwareMeterReading.getActiveEnergy(meter.measurementTypeEnum)
                        // Lifetime energy is passed in watt-hours, and the first and second parts
                        // of the returned pair are joined with a space inside the lifetime string.
                        val readingsPair = MeterUtils.getReadings(lifetime.toDouble(), true,
                            MeterEnumData.ReadingUnits.WATT_HOUR)
                        val lifetimeText = context.getString(R.string.lifetime,
                            "${readingsPair.first} ${readingsPair.second}")

                        // The sign decides the direction: zero or positive reads as importing and
                        // negative as exporting. Example: -1500 gives the exporting text.
                        val directionText = if (showDirection) {
                            "(${if (lifetime >= 0) context.getString(R.string.importing_to_grid)
                            else context.getString(R.string.exporting_to_grid)})"
                        } else ""

                        // The trailing newline puts the status text on its own line within the
                        // same cell.
                        cell += "$lifetimeText $directionText \n"
                    }
            }
        }

        //Meter status
        cell += context.getString(R.string.status) + ": " + if (isEnabledAndConfigured) {
            meter?.meteringStatus?.getText(context)
        } else context.getString(R.string.disabled)

        return cell
    }

    /**
     * Maps the relay state built from the mains admin and operation states to a label by comparing
     * enum names: CLOSED gives connected, OPEN disconnected, and the two progress states
     * connecting or disconnecting. Any other value gives unknown.
     */
    private fun getSolrovoGridState(context: Context, report: EnsembleInventory.Device): String{
        val relayState = DeviceUtils.getRelayStatus(report.mainsAdminState,
            report.mainsOperationState).toUpCase()
        return context.getString(when(relayState) {
            DeviceUtils.RelayState.CLOSED.name -> R.string.connected
            DeviceUtils.RelayState.OPEN.name -> R.string.disconnected
            DeviceUtils.RelayState.ON_GRID_PROGRESS.name -> R.string.connecting
            DeviceUtils.RelayState.OFF_GRID_PROGRESS.name -> R.string.disconnecting
            else -> R.string.unknown
        })
    }
}
