/*
 * Shows a noise power-spectrum chart for the connected Envoy and lets the user share it as an
 * image. onViewCreated sets up the toolbar and subscribes to FFTScanViewModel's live data. Only
 * then does it hand the system to the view model and start a fetch; later fftData updates reach
 * plotChart. The connection observer recomputes envoyType from the part number, and both plotChart
 * and updateFFTInfo read envoyType, so the range drawn depends on which of these ran last.
 * serialNumber is filled in by an FFTScanObserver and is read only when naming and describing the
 * shared image.
 */
package com.dalvaza.installer.view.detail

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.CustomLineChart
import com.dalvaza.installer.view.envoy.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.daltenor.envoy.FFTScanViewModel
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import timber.log.Timber
import androidx.fragment.app.Fragment
import com.dalvaza.installer.view.custom.EnToolbar

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val Fragment.tbStatus: EnToolbar get() = requireView().findViewById(R.id.tbStatus)
/**
 * Each getter calls requireView, so using one before onCreateView returns a view, or after the
 * view is destroyed, throws.
 */
private val Fragment.tvSelroBexStatus: TextView get() = requireView().findViewById(R.id.tvSelroBexStatus)
private val Fragment.plcInfo: View get() = requireView().findViewById(R.id.plcInfo)
private val Fragment.chartLayout: View get() = requireView().findViewById(R.id.chartLayout)

class FFTScanFragment : EnvoyBaseFragment() {

    // Read only by updateSystemData in onViewCreated, so it must be set before the view is created
    // to have any effect.
    var system: EnSystem? = null
    // Set only by the kind-0 FFTScanObserver; while it is null, the string concatenations in
    // shareChart render it as "null".
    var serialNumber: String? = null

    lateinit var viewModel: FFTScanViewModel

    // Stays OTHER until the connection observer runs getEnvoyType, so the first info text, and any
    // chart drawn before that, use OTHER's range.
    var envoyType = FrequencyRange.OTHER


    // Refetches on every change, whether the connection was gained or lost; viewModel is only
    // assigned in onViewCreated, so a call before that throws for the uninitialized lateinit
    // property.
    override fun onConnectivityChange(connected: Boolean) {
        viewModel.fetchData()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_fft_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tbStatus.run {
            addHeaderTitles(context.getString(R.string.plc_noise_detection))

            setNavigationIcon(R.drawable.ic_back)

            setNavigationOnClickListener(View.OnClickListener {
                requireActivity().onBackPressed()
            })

            setOption(R.drawable.ic_share_dark, View.OnClickListener {
                shareChart()
            })
        }

        viewModel = ViewModelProvider(this).get(FFTScanViewModel::class.java)
        // Acts only on non-null values: it updates the ribbon, recomputes envoyType, rewrites the
        // info text with the new range and logs the firmware version and serial number.
        viewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner, {
            it?.run {
                updateEnvoyStatusRibbon(tvSelroBexStatus, this)

                // Must come before updateFFTInfo, which takes the label from envoyType while the
                // bounds come from the same value's config.
                envoyType = getEnvoyType()
                val (rangeBegin, rangeEnd) = envoyType.config
                updateFFTInfo(rangeBegin.toFloat(), rangeEnd.toFloat())

                val bundle = Bundle()
                bundle.putString("version", SiteDataManager.getInstance().envoyInfo?.firmwareVersion)
                bundle.putString("serialNumber", SiteDataManager.getInstance().envoyInfo?.device?.serialNumber)
                AnalyticsUtil.getInstance().logEvent(context, "plc_noise_detection_envoy_connected", bundle)
            }
        })

        // Kind 0 copies each non-null serial number into serialNumber; kind 1 shows, updates or
        // dismisses the shared progress dialog from the loading message.
        viewModel.currentEnvoySerialNumber.observe(viewLifecycleOwner, FFTScanObserver(0, this))
        viewModel.loading.observe(viewLifecycleOwner, FFTScanObserver(1, this))

        viewModel.configData.observe(viewLifecycleOwner, {
            it?.run{
                AnalyticsUtil.getInstance().logEvent(context, "plc_noise_detection_data_loaded", null)
            }
        })

        // Only the second element of the pair is plotted; any exception from finding or drawing
        // the chart is logged and swallowed, so the previous chart stays on screen.
        viewModel.fftData.observe(viewLifecycleOwner, {
            try {
                plotChart(
                    chart = chartLayout.findViewById<CustomLineChart>(R.id.chartPower),
                    entries = it.second,
                    type = ChartType.POWER_SPECTRUM
                )
            } catch (ex: Exception) {
                Timber.i(ex)
            }

        })

        // All observers are attached before the system is handed over and the fetch is started.
        viewModel.updateSystemData(system)
        viewModel.fetchData()

        // Fills the info block right away with the current envoyType, which is OTHER unless a
        // connection result has already changed it.
        val (rangeBegin, rangeEnd) = envoyType.config
        updateFFTInfo(rangeBegin.toFloat(), rangeEnd.toFloat())

        // On API 24 and later the legacy mode flag is passed; older releases use the
        // single-argument form.
        plcInfo.findViewById<TextView>(R.id.tvInfoHighNoise).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(getString(R.string.noise_is_high_if_the_value_is_greater_than_75_db_we_recommend_the_use_of_line_filter), Html.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(getString(R.string.noise_is_high_if_the_value_is_greater_than_75_db_we_recommend_the_use_of_line_filter))

        // Only the high-noise text gets LinkMovementMethod, so only links in that string respond
        // to taps.
        plcInfo.findViewById<TextView>(R.id.tvInfoHighNoise).movementMethod = LinkMovementMethod.getInstance()

        plcInfo.findViewById<TextView>(R.id.tvInfoMediumNoise).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(getString(R.string.noise_is_medium_if_the_value_is_between_75_db_and_125_db), Html.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(getString(R.string.noise_is_medium_if_the_value_is_between_75_db_and_125_db))

        plcInfo.findViewById<TextView>(R.id.tvInfoLowNoise).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(getString(R.string.noise_is_low_if_the_value_is_less_than_125_db), Html.FROM_HTML_MODE_LEGACY)
        else Html.fromHtml(getString(R.string.noise_is_low_if_the_value_is_less_than_125_db))

        AnalyticsUtil.getInstance().logEvent(context, "plc_noise_detection_screen", null)
    }

    // Both bounds are formatted as Float strings, so a configured bound of 90 is shown as "90.0";
    // the label always comes from envoyType, not from a parameter.
    private fun updateFFTInfo(rangeBegin: Float, rangeEnd: Float) {
        plcInfo.findViewById<TextView>(R.id.tvMainInfo).text = getString(
            R.string.the_frequency_range_used_for_power_line_communication_plc_between_microinverters_and_envoy_is_between_d_khz_to_d_khz,
            envoyType.label,
            rangeBegin.toString(),
            rangeEnd.toString()
        )
    }


    // Picks the PLC frequency range from the part number prefix of the connected Envoy.
    @JvmName("detectEnvoyType")
    private fun getEnvoyType(): FrequencyRange {
        // Matched with find, so the first substring fitting any alternative is taken; the caret
        // anchors only the first alternative. For example, "800-00555-r03" yields "800-00555".
        val pattern: Pattern = Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+")

        // Without envoy info, no matching is attempted and the range is OTHER.
        val envoyInfo = SiteDataManager.getInstance().envoyInfo ?: return FrequencyRange.OTHER
        // A null part number is matched as an empty string, which no alternative fits, so env
        // stays null.
        val maxMatcher: Matcher = pattern.matcher(envoyInfo.device?.partNumber ?: "")

        var env: String? = null
        if (maxMatcher.find()) {
            env = maxMatcher.group(0)
        }
        // The M-series list is checked first, so a prefix found in both lists gives ENVOY_S; any
        // unlisted or unmatched prefix gives OTHER.
        return when {
            Constants.MSeriesEnvoy.ENVOYS.contains(env) -> FrequencyRange.ENVOY_S
            Constants.IQEnvoy.ENVOYS.contains(env) -> FrequencyRange.IQ_ENVOY
            else -> FrequencyRange.OTHER
        }
    }


    // Builds a limit line at value with width 1 and text size 12; line and text are black and the
    // label sits at the right top unless the caller overrides them.
    fun limitLine(
        value: Float,
        label: String = "",
        lineColor: Int = Color.BLACK,
        textColor: Int = Color.BLACK,
        position: LimitLine.LimitLabelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
    ): LimitLine {
        return LimitLine(value, label).apply {
            lineWidth = 1f
            this.lineColor = lineColor
            labelPosition = position
            textSize = 12f
            this.textColor = textColor
        }
    }


    // Replaces the chart's data with one line set built from entries and restyles the axes. Limit
    // lines are added only for POWER_SPECTRUM: vertical ones at the envoyType range bounds and
    // horizontal ones at -75, -100 and -125, labelled high, medium and low.
    fun plotChart(chart: LineChart, entries: List<Entry>, type: ChartType) {
        val lineDataSet =
            LineDataSet(entries, if (type == ChartType.TIME_SERIES) "Time Series" else "Power Spectrum").apply {
                val color = android.graphics.Color.parseColor("#4682b4")
                setColor(color)
                setDrawValues(false)
                setDrawCircles(false)
            }

        chart.data = LineData(lineDataSet)

        chart.axisRight.run {
            isEnabled = false
        }


        chart.xAxis.run {
            position = com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            // Cleared on every call, so repeated fftData updates don't stack duplicate lines and a
            // changed envoyType replaces the old bounds.
            removeAllLimitLines()
            if (type == ChartType.POWER_SPECTRUM) {
                val (rangeBegin, rangeEnd) = envoyType.config
                addLimitLine(limitLine(rangeBegin.toFloat(), lineColor = 0))
                addLimitLine(limitLine(rangeEnd.toFloat(), lineColor = 0))
                // Keeps the range markers under the plotted trace.
                this.setDrawLimitLinesBehindData(true)
            }

        }
        chart.axisLeft.run {
            setDrawGridLines(false)
            removeAllLimitLines()
            if (type == ChartType.POWER_SPECTRUM) {
                addLimitLine(
                    limitLine(
                        -75f,
                        this@FFTScanFragment.getString(R.string.high),
                        textColor = -65536
                    )
                )
                addLimitLine(
                    limitLine(
                        -100f,
                        this@FFTScanFragment.getString(R.string.medium),
                        lineColor = 0,
                        textColor = -16711936
                    )
                )
                addLimitLine(
                    limitLine(
                        -125f,
                        this@FFTScanFragment.getString(R.string.low),
                        position = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
                    )
                )
            }
        }

        chart.description.run {
            isEnabled = false
        }


        chart.data.run {
            // Highlighting is switched off for each data set, so taps don't mark points.
            for (set in dataSets) set.setHighlightEnabled(false)
        }

        chart.legend.run {
            isEnabled = false
        }


        // invalidate asks for a redraw; notifyDataSetChanged then recomputes the chart's bounds
        // from the new data.
        chart.invalidate()
        chart.notifyDataSetChanged()

    }

    // Renders chartLayout into a bitmap, writes it as a JPEG under the "reports" external folder
    // and starts an ACTION_SEND activity with it. Nothing is sent if the fragment has no context
    // or the file can't be written.
    private fun shareChart() {
        context?.run {
            val chartLayout = view!!.findViewById<View>(R.id.chartLayout)
            // chartLayout must already be laid out: a zero width or height makes createBitmap
            // throw, and view!! throws when the fragment has no view.
            val bitmap = Bitmap.createBitmap(chartLayout.width, chartLayout.height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)

            // If the layout has a background, the background is drawn, then the chart views
            // themselves.
            chartLayout.background?.run {
                draw(canvas)
                chartLayout.draw(canvas)
            }?:let {
                // Without a background, the bitmap is filled white before the layout is drawn, so
                // the image has a solid base.
                canvas.drawColor(Color.WHITE)
                chartLayout.draw(canvas)
            }

            // The name joins the envoy string, serialNumber and the current time in "dd MMM yyyy,
            // hh:mm a" form, so it contains spaces, a comma and a colon, and two shares within the
            // same minute produce the same name.
            val fileName = getString(R.string.envoy) + "_" + serialNumber + "_" +
                    SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date())

            val file = FileUtils.getExternalFile(this, "reports", fileName)

            // Creates directories down to and including the path named fileName.
            if (!file.exists()) {
                file.mkdirs()
            }

            // The image goes beside that path with a ".jpg" suffix; an existing file of that name
            // is reused and overwritten.
            val imagePNG = FileUtils.getExternalFile(this, "reports", "$fileName.jpg")
            var uri: Uri? = null
            // Any failure while writing the file or resolving the URI is swallowed and leaves uri
            // null, so no share is started; the stream is closed in every case.
            if (imagePNG.exists() || imagePNG.createNewFile()) {
                var output: FileOutputStream? = null
                try {
                    output = FileOutputStream(imagePNG)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
                    // The authority must match a FileProvider declared for this app, or
                    // getUriForFile throws and sharing does nothing.
                    uri = FileProvider.getUriForFile(this, "com.dalvaza.installer", imagePNG)
                } catch (e: Exception) {
                } finally {
                    output?.close()
                }
            }

            uri?.run {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    // The read grant lets the receiving app open the content URI.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    putExtra(Intent.EXTRA_STREAM, uri)
                    type = "image/jpg"
                    putExtra(
                        Intent.EXTRA_SUBJECT,
                        getString(R.string.power_spectrum) + " - " + serialNumber
                    )
                    putExtra(
                        Intent.EXTRA_TEXT,
                        SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date())
                    )
                }

                // Launched from the fragment without a chooser; if no app handles ACTION_SEND,
                // startActivity throws ActivityNotFoundException.
                this@FFTScanFragment.startActivity(intent)
            }
        }
    }
}
