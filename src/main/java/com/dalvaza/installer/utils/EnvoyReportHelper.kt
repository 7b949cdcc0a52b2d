/*
 * Builds a PDF summary report of an installed energy system from an EnvoyReport and the EnSystem
 * it belongs to, and returns whether the whole document was written. `generate` drives everything:
 * it opens an iText document from PdfHelper and adds sections in a fixed order (system, address,
 * export limiting, gateway, meters, connection, PCS, device lists, grid-profile settings, footer).
 * The other methods build styled paragraphs, cells and tables, or turn raw device, meter and relay
 * values into display text. Microinverters are grouped twice, by part-number type for the device
 * tables and by DeviceType for the settings tables. The result is also logged as an analytics
 * event.
 */
package com.dalvaza.installer.utils

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.annotation.StringRes
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnvoyReport
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.envoy.PCSEnvoy
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.service.SiteDataManager
import com.itextpdf.text.Chunk
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Holds no state; every call works only on its arguments and on resources read from the given
 * Context.
 */
object EnvoyReportHelper {

    /**
     * Groups microinverters by the record type of their grid-profile data; `text` is the heading
     * resource used for that group's settings section. Declaration order matters, because
     * `microsAGF.keys.sorted()` lists the settings sections in this order.
     */
    enum class DeviceType(@StringRes val text: Int) {
        UNKNOWN(R.string.microinverters),
        S_SERIES(R.string.s_series_microinverters),
        M_SERIES(R.string.m_series_microinverters),
        IQ_SERIES(R.string.iq_series_microinverters)
    }

    /**
     * Writes the report to a file named `fileName` in the "reports" location and returns true only
     * when every section was added without an exception. It returns false at once, without logging
     * an event, when no document can be created.
     */
    @SuppressLint("BinaryOperationInTimber")
    fun generate(
        context: Context,
        system: EnSystem,
        fileName: String,
        envoyReport: EnvoyReport
    ): Boolean {

        // Set to true only as the last step of the try block, so any exception while adding
        // content leaves it false. That value becomes both the return value and the logged event
        // status.
        var pcsReportStatus = false
        val databaseHelper = DatabaseHelper.getInstance(context)
        SiteDataManager.getInstance().getSite()?.let { site ->
            databaseHelper?.pcsSettingDao()?.getPcsDetail(site.systemId.toString())
        }

        // A null document means the file could not be prepared, so nothing else is attempted.
        val doc = PdfHelper.createPdfDocument(context, "reports", fileName)
        if (doc == null) {
            return false
        }

        try {
            // The document must be opened before any `add` call, and the finally block closes it
            // whatever happens after this point.
            doc.open()

            // Title
            doc.add(getParagraph(context, 24, 0, R.string.envoy_report_title))

            // Font style 0 and `Font.NORMAL` are the same in iText, and style 1 is bold, which is
            // how the helper calls throughout this method choose bold headers.
            doc.add(
                getParagraph(
                    14,
                    Font.NORMAL,
                    formattedDate(context, envoyReport.createdAt)
                )
            )

            // Each `0..0` loop adds exactly one blank line. The `0..1` and `0..2` loops further
            // down add two and three.
            for (i in 0..0) {
                doc.add(Chunk.NEWLINE)
            }

            // System
            doc.add(getParagraph(context, 16, 1, R.string.system))

            var table = getTable(3)
            table.addCell(getCell(context, 14, 1, R.string.name)) // bold
            table.addCell(getCell(context, 14, 1, R.string.installer_reference)) // bold
            table.addCell(getCell(context, 14, 1, R.string.owner)) // bold

            // Header cells and value cells are added in the same column order, so each value falls
            // under its header in a 3-column table.
            table.addCell(system.systemName)
            table.addCell(system.reference ?: "-")
            table.addCell(system.owner?.email ?: "-")

            doc.add(table)

            // Address
            system.address?.let {
                // Reuses the `table` variable. The previous table has already been added to the
                // document, so replacing it here does not affect it.
                table = getTable(2)

                table.addCell(getCell(context, 14, 1, R.string.street1)) // bold
                table.addCell(getCell(context, 14, 1, R.string.street2)) // bold
                table.addCell(it.street1)
                table.addCell(it.street2 ?: "-")

                // The city/state row is added only when at least one of the two is non-empty. A
                // dash fills the missing side.
                if (!TextUtils.isEmpty(it.city) || !TextUtils.isEmpty(it.state)) {
                    table.addCell(getCell(context, 14, 1, R.string.city)) // bold
                    table.addCell(getCell(context, 14, 1, R.string.state)) // bold
                    table.addCell(it.city ?: "-")
                    table.addCell(it.state ?: "-")
                }

                table.addCell(getCell(context, 14, 1, R.string.postal_code)) // bold
                table.addCell(getCell(context, 14, 1, R.string.country)) // bold
                table.addCell(it.postalCode)
                // Turns the stored country code into a country name in the device's default
                // language, for example "US" becomes "United States" under an English locale.
                table.addCell(Locale("", it.country).displayCountry)

                doc.add(table)
            }


            for (i in 0..0) {
                doc.add(Chunk.NEWLINE)
            }

            // power export limiting.
            if (envoyReport.pelSettings?.enable == true) {
                // `pel` cannot be null inside this block because the condition above needs `enable
                // == true`. The safe calls below only satisfy the declared nullable type.
                val pel = envoyReport.pelSettings
                doc.add(getParagraph(context, 16, 1, R.string.power_export_limiting))

                table = getTable(3)
                // header
                table.addCell(getCell(context, 14, 1, R.string.dynamic_limiting)) // bold
                table.addCell(getCell(context, 14, 1, R.string.limiting_at)) // bold
                table.addCell(getCell(context, 14, 1, R.string.installed_capacity)) // bold

                // A null `enableDynamicLimiting` is shown as "no", the same as false.
                table.addCell(
                    when (pel?.enableDynamicLimiting) {
                        true -> context.getString(R.string.yes)
                        else -> context.getString(R.string.no)
                    }
                )

                // Shows "export" when `exportLimit` is true. Both false and null show
                // "production".
                table.addCell(
                    if (pel?.exportLimit == true) context.getString(R.string.export) else context.getString(
                        R.string.production
                    )
                )

                // The third column depends on the limiting mode. Dynamic limiting shows the
                // installed DC capacity, and static limiting shows the limit value. Either one
                // falls back to "n/a" when missing.
                table.addCell(
                    (if (pel?.enableDynamicLimiting == true) {
                        pel.installedDcCapacity?.toString()
                    } else {
                        pel?.limitValue?.toString()
                    }) ?: context.getString(R.string.na)
                )

                doc.add(table)


                pel?.relayConfig?.limitLevels?.let { levels ->
                    table = PdfPTable(2)
                    table.widthPercentage = 100f
                    table.spacingBefore = 16f

                    table.addCell(getCell(context, 14, 1, R.string.relay_settings)) // bold
                    table.addCell(getCell(context, 14, 1, R.string.power_limit)) // bold

                    // Adds one row per limit level, pairing the relays text with its percentage
                    // limit.
                    for (limit in levels) {
                        table.addCell(limit.relays)
                        table.addCell(limit.pctLimit.toString())
                    }

                    doc.add(table)
                }
            }

            for (i in 0..0) {
                doc.add(Chunk.NEWLINE)
            }

            // Envoy
            doc.add(getParagraph(context, 16, 1, R.string.envoy))

            table = getTable(3)
            table.addCell(getCell(context, 14, 1, R.string.serial_number)) // bold
            table.addCell(getCell(context, 14, 1, R.string.software_version)) // bold
            table.addCell(getCell(context, 14, 1, R.string.type)) // bold
            table.addCell(envoyReport.envoy?.device?.serialNumber)

            // When the report has no envoy, this throws. The catch block then ends the report, and
            // `generate` returns false.
            table.addCell(
                EnvoyHelper.getSoftwareVersionFormatted(
                    envoyReport.envoy ?: throw NullPointerException()
                )
            )
            // An empty part number is passed when none is known. A null envoy type shows "-".
            // Otherwise " metered" is appended for metered gateways, and the literal "ENVOY" is
            // replaced with the localized gateway name.
            table.addCell(
                (EnvoyHelper.getEnvoyType(
                    context,
                    envoyReport.envoy?.device?.partNumber ?: ""
                )?.let {
                    if (envoyReport.envoy?.device?.isMetered == true) {
                        "$it ${context.getString(R.string.metered)}"
                    } else {
                        it
                    }
                })?.replace("ENVOY", context.getString(R.string.envoy)) ?: "-"
            )

            doc.add(table)

            // meters
            table = envoyReport.run {
                // `run` only returns the new 3-column table, and `apply` fills it and adds it to
                // the document. This block and the next rely on that same pattern.
                getTable(3)
            }.apply {
                // Headers
                addCell(getCell(context, 14, 1, R.string.production_meter)) // bold
                addCell(getCell(context, 14, 1, R.string.consumption_meter)) // bold
                addCell(getCell(context, 14, 1, R.string.rate_structure)) // bold

                // Readings
                addCell(
                    envoyReport.meters.production?.let {
                        // A missing production meter shows "disabled". Otherwise the cell holds
                        // lifetime energy and status text from getMeterCell.
                        getMeterCell(context, it, envoyReport.meters.readings)
                    } ?: context.getString(R.string.disabled)
                )

                addCell(
                    envoyReport.meters.consumption?.let {
                        // The consumption column also passes `includeDirection = true`, so it
                        // states whether energy is flowing to or from the grid.
                        getMeterCell(context, it, envoyReport.meters.readings, true)
                    } ?: context.getString(R.string.disabled)
                )

                // Rate struct
                addCell(envoyReport.tariff?.getText(context))

                doc.add(this)
            }

            // connection to enlighten
            envoyReport.run {
                getTable(2)
            } .apply {
                // Header
                addCell(getCell(context, 14, 1, R.string.connection_to_enlighten)) // bold
                addCell(getCell(context, 14, 1, R.string.last_report_to_enlighten)) // bold

                // readings
                addCell(envoyReport.connectionType?.getText(context))
                // A null last-report date shows "n/a" through formattedDate.
                addCell(formattedDate(context, envoyReport.lastReportDate))

                doc.add(this)
            }

            //pcs site configurations

            var pcsSiteConfiguration: Boolean? = false

            // When pcsData is null or empty the PCS section is omitted.
            if (envoyReport.pcsData?.isNotEmpty() == true) {
                // Only the first PCS entry is consulted. A null `mpuAvoidance` leaves the flag
                // null, which the check below treats the same as false.
                pcsSiteConfiguration =
                        envoyReport.pcsData?.get(0)?.pcsOffering?.mpuAvoidance

                // The site configuration row appears only when MPU avoidance is enabled in the
                // first PCS entry and at least one solrovo unit is present.
                if (pcsSiteConfiguration == true && envoyReport.solrovo.isNotEmpty()) {
                    table = envoyReport.run {
                        getTable(1)
                    }.apply {
                        addCell(getCell(context, 14, 1, R.string.site_configuration)) // bold
                        // The current value from calculatePcsCurrentData fills the placeholder in
                        // the localized summary text.
                        addCell(
                            String.format(
                                context.getString(R.string.pcs_summary_report_enlighten),
                                calculatePcsCurrentData(envoyReport.pcsData?.get(0))
                            )
                        )
                        doc.add(this)
                    }
                }
            }

            // Adds two blank lines before the device summary.
            for (i in 0..1) {
                doc.add(Chunk.NEWLINE)
            }

            // installed devices
            var installedDevices = ""

            // mps
            val mpsQty = envoyReport.microinverters.size
            // The plural resource picks the wording for the count. A zero count is computed but
            // not added to the summary line.
            context.resources.getQuantityString(R.plurals.n_microinverters, mpsQty, mpsQty).also {
                if (mpsQty > 0) {
                    installedDevices += "$it, "
                }
            }

            // solrovo units
            val solrovoQty = envoyReport.solrovo.size
            // The titles kept in these variables are reused later as the headings of each device
            // section, so they must be computed even when the count is zero.
            val solrovoTitle = context.resources.getQuantityString(R.plurals.n_solrovo, solrovoQty, solrovoQty)
                .also {
                    if (solrovoQty > 0) {
                        installedDevices += "$it, "
                    }
                }

            // encharges
            val encQty = envoyReport.encharges.size
            val enchargeTitle = context.resources.getQuantityString(R.plurals.n_encharge, encQty, encQty).also {
                if (encQty > 0) {
                    installedDevices += "$it, "
                }
            }

            // generator config
            val gcQty = envoyReport.generatorConfig.size
            val generatorTitle = context.resources.getQuantityString(R.plurals.n_generator, gcQty, gcQty).also {
                if (gcQty > 0) {
                    installedDevices += "$it, "
                }
            }

            // batteries
            val batteryQty = envoyReport.batteries.size
            val batteryTitle = context.resources.getQuantityString(R.plurals.n_batteries, batteryQty, batteryQty)
                .also {
                    if (batteryQty > 0) {
                        installedDevices += "$it, "
                    }
                }

            // q-relays
            val qrQty = envoyReport.qRelays.size
            val torriLiaTitle = context.resources.getQuantityString(R.plurals.n_q_relays, qrQty, qrQty).also {
                if (qrQty > 0) {
                    installedDevices += "$it, "
                }
            }

            // Drops the trailing separator, for example "3 microinverters, 2 batteries, " becomes
            // "3 microinverters, 2 batteries". With no devices the string stays empty, because
            // there is no ", " to cut at.
            installedDevices =
                    installedDevices.substringBeforeLast(", ")

            // display installed devices
            doc.add(getParagraph(16, 1, installedDevices))

            // grid profile
            if (null != envoyReport.agfProfileResponse.name) {
                doc.add(
                    getParagraph(
                        16, 0,
                        "${context.getString(R.string.grid_profile)}: ${envoyReport.agfProfileResponse.name}"
                    )
                )
            }

            // parse micros
            val microsAGF = HashMap<DeviceType, ArrayList<InventoryResponse.InventoryDevice>>()
            // Keyed by microinverter type name, or by "~~UNKNOWN" when the type cannot be
            // resolved. Each list keeps the order of `envoyReport.microinverters`.
            val microsOthers = HashMap<String, ArrayList<InventoryResponse.InventoryDevice>>()

            // A microinverter can land in both maps. `microsAGF` needs grid-profile data, and
            // `microsOthers` needs a part number. A unit with neither appears in no table.
            for (micro in envoyReport.microinverters) {
                if (micro.agf != null) {
                    // Devices whose record type is null or not AGF/TPM are grouped under UNKNOWN.
                    val type: DeviceType = getDeviceType(micro.agf?.deviceRecordType)
                    if (!microsAGF.containsKey(type)) {
                        microsAGF[type] = ArrayList()
                    }
                    microsAGF[type]?.add(micro)
                }

                micro.partNumber?.let { partNum ->
                    val microKey: String = if (micro.firmware != "undetermined") {
                        val microtype = Constants.microinvertersTypes
                        // The caret binds only to the 800- branch, so the 880-, 883- and 860-
                        // prefixes can match anywhere in the string. The matched prefix, for
                        // example "800-00123" from "800-00123-r02", is looked up in
                        // `Constants.microinvertersTypes`. No match, or a prefix missing from that
                        // map, gives "~~UNKNOWN".
                        val matcher = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").matcher(partNum)
                        (if (matcher.find()) {
                            microtype[matcher.group(0)]
                        } else {
                            null
                        }) ?: "~~UNKNOWN"
                    } else {
                        "~~UNKNOWN"
                    }
                    if (!microsOthers.containsKey(microKey)) {
                        microsOthers[microKey] = ArrayList()
                    }

                    microsOthers[microKey]?.add(micro)
                }
            }

            // microinverters grouped by part number type
            for (key in microsOthers.keys.sorted()) {
                for (i in 0..0) {
                    doc.add(Chunk.NEWLINE)
                }

                val x = microsOthers[key]?.size ?: 0
                val title = StringBuilder()
                title.append(context.resources.getQuantityString(R.plurals.n_microinverters, x, x))
                title.append(" ")
                // The unknown group's heading is just the count phrase, with no type name after
                // it.
                title.append(if ("~~UNKNOWN" != key) key else "")
                doc.add(getParagraph(16, 1, title.toString()))

                // add microinverters
                table = getTable(4)

                // header
                table.addCell(getCell(context, 14, 1, R.string.serial_number)) // bold
                table.addCell(getCell(context, 14, 1, R.string.last_report)) // bold
                table.addCell(getCell(context, 14, 1, R.string.power)) // bold
                table.addCell(getCell(context, 14, 1, R.string.grid_profile)) // bold

                // values
                microsOthers[key]?.let { micros ->
                    for (micro in micros) {
                        // Each row's four cells line up with the four headers above.
                        table.addCell(getCell(14, 0, micro.serialNumber ?: context.getString(R.string.na)))
                        table.addCell(getCell(14, 0, formattedDate(context, micro.lastReportDate)))

                        val power: String =
                            (micro.production?.lastReportWatts?.let {
                                // The wattage is truncated to an Int before formatting. A missing
                                // production reading shows "0" with the watt unit instead of
                                // "n/a".
                                Utility.formatMeasurement(context, it.toInt(), context.getString(R.string.w_unit))
                            } ?: ("0 " + context.getString(R.string.w_unit)))

                        table.addCell(getCell(14, 0, power))
                        // This column, under the grid profile header, shows "set" only when the
                        // device status contains the global OK key. Any other status, or a null
                        // status, shows "pending".
                        table.addCell(getCell(14, 0, when (micro.deviceStatus?.contains("envoy.global.ok") == true) {
                            true -> context.getString(R.string._set)
                            else -> context.getString(R.string.pending)
                        }))
                    }
                }
                doc.add(table)
            }

            // encharges
            if (envoyReport.encharges.isNotEmpty()) {
                for (i in 0..0) {
                    doc.add(Chunk.NEWLINE)
                }
                // Reuses the plural title built for the summary line.
                doc.add(getParagraph(16, 1, enchargeTitle))

                // table
                table = getTable(3)
                // header
                table.addCell(getCell(context, 14, 1, R.string.serial_number))
                table.addCell(getCell(context, 14, 1, R.string.state))
                table.addCell(getCell(context, 14, 1, R.string.state_of_charge))
                // content
                envoyReport.encharges.let {
                    it.forEach { encharge ->
                        table.addCell(getCell(14, 0, encharge.serialNum ?: context.getString(R.string.na)))
                        table.addCell(getCell(14, 0, encharge.getAdminStateValue(context)))
                        // The state of charge gets a percent sign, or "n/a" when missing.
                        table.addCell(getCell(14, 0, encharge.percentFull?.toString()?.let { "$it%" } ?: context.getString(R.string.na)))
                    }
                }
                doc.add(table)
            }

            // solrovo
            if (envoyReport.solrovo.isNotEmpty()) {
                for (i in 0..0) {
                    doc.add(Chunk.NEWLINE)
                }
                doc.add(
                    getParagraph(
                        16, 1,
                        solrovoTitle
                    )
                )

                // table
                table = getTable(3)
                // header
                table.addCell(getCell(context, 14, 1, R.string.serial_number))
                table.addCell(getCell(context, 14, 1, R.string.state))
                table.addCell(getCell(context, 14, 1, R.string.grid_status))
                // content
                envoyReport.solrovo.let {
                    it.forEach { solrovo ->
                        table.addCell(getCell(14, 0, solrovo.serialNum ?: context.getString(R.string.na)))
                        table.addCell(getCell(14, 0, solrovo.getAdminStateValue(context)))
                        // The grid status text comes from the relay state mapping in
                        // getSolrovoGridState.
                        table.addCell(getCell(14, 0, getSolrovoGridState(context, solrovo)))
                    }
                }
                doc.add(table)
            }

            // generator configs
            if (envoyReport.generatorConfig.isNotEmpty()) {
                for (i in 0..0) {
                    doc.add(Chunk.NEWLINE)
                }

                doc.add(
                    getParagraph(
                        16, 1,
                        generatorTitle
                    )
                )

                // table
                table = getTable(5)
                // header
                table.addCell(getCell(context, 14, 1, R.string.manufacturer_name)) // bold
                table.addCell(getCell(context, 14, 1, R.string.model)) // bold
                table.addCell(getCell(context, 14, 1, R.string.generator_type)) // bold
                table.addCell(getCell(context, 14, 1, R.string.start_type)) // bold
                table.addCell(getCell(context, 14, 1, R.string.status)) // bold
                // content
                envoyReport.generatorConfig.let {
                    it.forEachIndexed { index, generator ->
                        table.addCell(getCell(14, 0, generator?.manufacturer ?: context.getString(R.string.na)))
                        table.addCell(getCell(14, 0, generator?.model ?: context.getString(R.string.na)))
                        table.addCell(getCell(14, 0, generator?.generatorType ?: context.getString(R.string.na)))
                        table.addCell(
                            getCell(
                                14, 0,
                                when {
                                    // Start types are compared case-insensitively against the
                                    // localized "auto" and "manual" strings and then shown in
                                    // their localized form. For example, "AUTO" matches when the
                                    // auto string is "Auto". Any other value is shown as stored,
                                    // and null shows "n/a".
                                    generator?.startType?.lowercase() == context.getString(R.string.auto).lowercase() -> context.getString(R.string.auto)
                                    generator?.startType?.lowercase() ==
                                            context.getString(R.string.manual).lowercase() ->
                                        context.getString(R.string.manual)
                                    else -> {
                                        generator?.startType
                                    }
                                } ?: context.getString(R.string.na)
                            )
                        )
                        // Each generator row shows the generatorStatus entry at the same index,
                        // or "n/a" when there is no such entry.
                        table.addCell(getCell(14, 0, envoyReport.generatorStatus.getOrNull(index) ?: context.getString(R.string.na)))
                    }
                }
                doc.add(table)
            }

            // batteries
            if (envoyReport.batteries.isNotEmpty()) {
                for (i in 0..0) {
                    doc.add(Chunk.NEWLINE)
                }

                doc.add(
                    getParagraph(
                        16, 1,
                        batteryTitle
                    )
                )

                // table
                table = getTable(3)
                // header
                table.addCell(getCell(context, 14, 1, R.string.serial_number)) // bold
                table.addCell(getCell(context, 14, 1, R.string.last_report)) // bold
                table.addCell(getCell(context, 14, 1, R.string.state_of_charge)) // bold
                // content
                envoyReport.batteries.let {
                    it.forEach { device ->
                        table.addCell(getCell(14, 0, device.serialNumber ?: context.getString(R.string.na)))
                        table.addCell(getCell(14, 0, formattedDate(context, device.lastReportDate)))
                        // `percentFull` is printed as is with a percent sign.
                        table.addCell(getCell(14, 0, device.percentFull?.let { "$it%" } ?: context.getString(R.string.na)))
                    }
                }
                doc.add(table)
            }

            // q-relays
            if (envoyReport.qRelays.isNotEmpty()) {
                for (i in 0..0) {
                    doc.add(Chunk.NEWLINE)
                }
                doc.add(
                    getParagraph(16, 1, torriLiaTitle)
                )

                // table
                table = getTable(2)
                // header
                table.addCell(getCell(context, 14, 1, R.string.serial_number)) // bold
                table.addCell(getCell(context, 14, 1, R.string.last_report)) // bold

                // content
                envoyReport.qRelays.let {
                    it.forEach { device ->
                        table.addCell(getCell(14, 0, device.serialNumber ?: context.getString(R.string.na)))
                        table.addCell(getCell(14, 0, formattedDate(context, device.lastReportDate)))
                    }
                }
                doc.add(table)
            }

            // profiles
            val groups = envoyReport.agfProfileResponse.groups
            // Settings sections are written only when the grid profile has at least one group.
            if (groups != null && groups.isNotEmpty()) {
                // One settings section is added per device type found among the microinverters, in
                // enum order. Each type scans every group again and keeps only the parameters
                // whose own type maps to it.
                for (type in microsAGF.keys.sorted()) {
                    // Makes sure the type's heading is written once, before its first group that
                    // has matching parameters.
                    var titleAdded = false
                    groups.let { group ->
                        for (key in group.keys.sorted()) {
                            // A group with no parameters for the current type is skipped entirely,
                            // and its prepared table is discarded.
                            var hasParams = false
                            // table
                            table = getTable(2)
                            // header
                            table.addCell(getCell(context, 14, 1, R.string.parameter)) // bold
                            table.addCell(getCell(context, 14, 1, R.string.value)) // bold

                            // content
                            group[key]?.let { f ->
                                f.parameters?.let { parameters ->
                                    for (paramKey in parameters.keys.sorted()) {
                                        val re = parameters[paramKey]
                                        re?.let {

                                            // Uses the same AGF/TPM rule as getDeviceType, so both
                                            // must stay in step for parameters to match their
                                            // microinverters.
                                            var parentType: DeviceType =
                                                    when {
                                                        re.type == null -> DeviceType.UNKNOWN
                                                        re.type?.uppercase() == "AGF" -> DeviceType.S_SERIES
                                                        re.type?.uppercase() == "TPM" -> DeviceType.M_SERIES
                                                        else -> DeviceType.UNKNOWN
                                                    }

                                            if (parentType == type) {
                                                hasParams = true
                                                table.addCell(getCell(14, 0, it.label ?: ""))
                                                var str: String? = it.displayValue
                                                // Units are appended after a space only when
                                                // present, for example a value "60" with units "Hz"
                                                // becomes "60 Hz".
                                                if (!TextUtils.isEmpty(it.units)) {
                                                    str += " ${it.units}"
                                                }
                                                table.addCell(getCell(14, 0, str ?: ""))
                                            }
                                        }
                                    }
                                }

                            }

                            if (hasParams) {
                                // title
                                if (!titleAdded) {
                                    for (i in 0..0) {
                                        doc.add(Chunk.NEWLINE)
                                    }

                                    var title: String = context.getString(type.text)

                                    // s + iq series
                                    if (type == DeviceType.S_SERIES) {
                                        title = context.getString(
                                            R.string.x_and_y,
                                            title,
                                            context.getString(DeviceType.IQ_SERIES.text)
                                        )
                                    }

                                    title = "${title} - ${context.getString(R.string.settings)}"
                                    doc.add(getParagraph(16, 1, title))
                                    titleAdded = true
                                }

                                // sub title
                                for (i in 0..0) {
                                    doc.add(Chunk.NEWLINE)
                                }
                                // Each group that has parameters gets its own label as a
                                // subheading above its table.
                                doc.add(getParagraph(16, 0, group[key]?.label ?: ""))

                                // add table
                                doc.add(table)
                            }
                        }
                    }
                }
            }
            // Adds three blank lines before the right-aligned footer.
            for (i in 0..2) {
                doc.add(Chunk.NEWLINE)
            }
            // generated by
            doc.add(
                getParagraph(12, 0, context.getString(R.string.generated_by, context.getString(R.string.app_name))).apply {
                    setAlignment(Element.ALIGN_RIGHT)
                }
            )

            doc.add(
                getParagraph(
                    12,
                    Font.NORMAL,
                    context.getString(
                        R.string.all_rights_reserved,
                        Calendar.getInstance().get(Calendar.YEAR)
                    )
                ).apply {
                    setAlignment(Element.ALIGN_RIGHT)
                }
            )

            // Reached only after every section was added, so it marks the report as complete.
            pcsReportStatus = true
        } catch (e: Exception) {
            // Any exception ends the report early. The stack trace is printed and the method
            // returns false.
            Timber.i("EnvoyReportHelper " + e.message)
            e.printStackTrace()
        } finally {
            // Closing runs on both the success and failure paths.
            doc.close()
        }

        // The event manager may be null, and in that case no status event is logged.
        DalvazaEventManager.getInstance(context)?.let {
            val event = DalvazaEventParam(
                status = if (pcsReportStatus) "done" else "failed"
            )
            it.logEvent("summary_report_generation_status", event)
        }
        return pcsReportStatus
    }

    /**
     * Formats a date as "dd MMM yyyy, hh:mm a" in the default locale, so 14:07 appears as "02:07
     * PM". A null date gives the localized "n/a".
     */
    fun formattedDate(context: Context, date: Date?): String {
        return (date?.let {
            val locale = Locale.getDefault()
            SimpleDateFormat("dd MMM yyyy, hh:mm a", locale).format(it)
        }) ?: return (context.getString(R.string.na))
    }

    //region Helper Methods
    fun getParagraph(
        context: Context, fontSize: Int, fontStyle: Int, @StringRes stringId: Int
    ): Paragraph {
        // Resolves the string resource and delegates to the text overload.
        return getParagraph(fontSize, fontStyle, context.getString(stringId))
    }

    /**
     * All report tables share full page width and 16pt of space above, which separates consecutive
     * tables.
     */
    fun getTable(columns: Int): PdfPTable {
        val table = PdfPTable(columns)

        table.widthPercentage = 100f
        table.spacingBefore = 16f

        return table
    }

    /**
     * All report text uses Helvetica. `fontStyle` takes iText style flags, where 0 is normal and 1
     * is bold.
     */
    fun getParagraph(fontSize: Int, fontStyle: Int, text: String): Paragraph {
        return Paragraph(text, Font(Font.FontFamily.HELVETICA, fontSize.toFloat(), fontStyle))
    }

    /**
     * Matches case-insensitively, so "agf" and "AGF" both map to S_SERIES and "tpm" maps to
     * M_SERIES. Null or any other value gives UNKNOWN.
     */
    fun getDeviceType(value: String?): DeviceType {
        value?.let {
            if (it.uppercase() == "AGF") {
                return DeviceType.S_SERIES
            }
            if (it.uppercase() == "TPM") {
                return DeviceType.M_SERIES
            }
        }

        return DeviceType.UNKNOWN
    }

    fun getCell(
        context: Context, fontSize: Int, fontStyle: Int, @StringRes stringId: Int
    ): PdfPCell {
        // Resolves the string resource and delegates to the text overload.
        return getCell(fontSize, fontStyle, context.getString(stringId))
    }

    fun getCell(fontSize: Int, fontStyle: Int, text: String): PdfPCell {
        // Wraps the text in a single styled chunk so the cell uses the given font, rather than the
        // default font that `addCell(String)` would use.
        return PdfPCell(
            Phrase(Chunk(text, Font(Font.FontFamily.HELVETICA, fontSize.toFloat(), fontStyle)))
        )
    }

    /**
     * With override set, the controlled export current limit is used and must be non-null.
     * Otherwise the main panel DER breaker value is used, or 0.0 when the data or the breaker
     * value is missing.
     */
    fun calculatePcsCurrentData(pcsData: PCSEnvoy?): Float {
        return if (pcsData?.override == true) {
            pcsData?.controlledExportCurrentLimit!!.toFloat()
        } else {
            pcsData?.mainPanelDERBreaker ?: 0.0f
        }
    }


    fun getMeterCell(
        context: Context, meter: MeterResponse?, readings: ArrayList<MeterReadingsResponse>?,
        includeDirection: Boolean = false
    ): String {

        // A meter counts as enabled only when it is flagged enabled and also reports a metering
        // status. Either one missing shows "disabled".
        val enabled = ((meter?.isEnabled ?: false) && (meter?.meteringStatus) != null)
        var text = ""

        if (enabled && readings != null) {
            // The reading is matched to the meter by eid. With no match the text stays empty, and
            // only the status line is returned.
            val reading = readings.find {
                meter?.eid == it.eid
            }
            reading?.let {

                // The energy value is read for the meter's measurement type and then split by
                // MeterUtils into a display value (`first`) and a unit (`second`).
                val value: Double = it.getActiveEnergy(meter?.measurementType)

                val result = MeterUtils.getReadings(
                    value, true,
                    MeterEnumData.ReadingUnits.WATT_HOUR
                )
                val reference: String? = result.first
                val unit: String? = result.second

                val appendValue = context.getString(R.string.lifetime, "$reference $unit") + " "

                // The sign of the raw value decides the wording: zero or positive shows the
                // importing text, and negative shows the exporting text.
                val direction: String = if (includeDirection) {
                    "(" + (
                        if (value >= 0) context.getString(R.string.importing_to_grid)
                        else context.getString(R.string.exporting_to_grid)
                    ) + ")"
                } else {
                    ""
                }

                // The trailing newline puts the status on its own line in the cell.
                text = appendValue + direction + " \n"
            }
        }

        return StringBuilder().append(text)
            .append(context.getString(R.string.status)).append(": ").append(
            when (enabled) {
                true -> meter?.meteringStatus?.getText(context)
                else -> context.getString(R.string.disabled)
            }
        ).toString()
    }

    /**
     * Converts the unit's mains admin and operation states into a relay state name from
     * DeviceUtils. The name is compared in upper case against the RelayState names. A null result
     * or any unlisted state shows "unknown".
     */
    fun getSolrovoGridState(context: Context, solrovo: EnsembleInventory.Device): String {
        return context.getString(
            when (DeviceUtils.getRelayStatus(
                solrovo.mainsAdminState,
                solrovo.mainsOperationState
            )?.uppercase()) {
                DeviceUtils.RelayState.CLOSED.name -> R.string.connected
                DeviceUtils.RelayState.OPEN.name -> R.string.disconnected
                DeviceUtils.RelayState.ON_GRID_PROGRESS.name -> R.string.connecting
                DeviceUtils.RelayState.OFF_GRID_PROGRESS.name -> R.string.disconnecting
                else -> R.string.unknown
            }
        )
    }
    //endregion
}
