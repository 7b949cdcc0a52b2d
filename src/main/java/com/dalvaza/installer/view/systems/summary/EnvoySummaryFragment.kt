/*
 * Shows a generated summary report as a PDF with a Share action on the toolbar. onActivityCreated
 * creates the view model and WorkManager, registers the observers and then starts generation: in
 * AP mode the view model connects to the envoy, otherwise it builds an Enlighten report using
 * WorkManager. A file name can arrive through viewModel.reportFileName, handled by
 * EnvoySummaryObserver code 1, or through the output of a succeeded worker tagged "WorkReport".
 * Both paths set mFile, reveal Share and load the PDF, and shareReport then sends mFile through a
 * FileProvider. system and isDeviceConnectedAPMode are read in onActivityCreated and
 * onViewCreated, so they must be set before those run.
 */
package com.dalvaza.installer.view.systems.summary

import dagger.hilt.android.AndroidEntryPoint
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.systems.EnvoySummaryObserver

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.SummaryReportWorkManager
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.github.barteksc.pdfviewer.PDFView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import timber.log.Timber

@AndroidEntryPoint
class EnvoySummaryFragment : Hilt_EnvoySummaryFragment(), PermissionUtility.PermissionStatusListener {
    /**
     * Assigned in onActivityCreated; shareReport and onConnectivityChange read it and must not run
     * before that.
     */
    lateinit var viewModel: EnvoySummaryViewModel
    /**
     * Stays null until a report file is resolved; shareReport returns silently while it is null.
     */
    var mFile: File? = null
    /**
     * Copied into viewModel.systemData during onActivityCreated only if set by then; its name is
     * also used in the share subject and text.
     */
    var system: EnSystem? = null
    lateinit var workManager: WorkManager

    /**
     * Use this flag to handle what kind of report will be generated
     * e.g. in AP mode -> Summary Report
     * in Non-AP mode -> Enlighten Summary Report
     */
    var isDeviceConnectedAPMode: Boolean = false

    /**
     * Share the generated pdf report along with a subject and text describing it
     */
    private fun shareReport() {
        val context = context ?: return
        val intent = Intent(Intent.ACTION_SEND)
        // Lets the receiving app read the content URI put into EXTRA_STREAM.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // No report file means no share intent is sent.
        val file = mFile ?: return
        val envoyReport = viewModel.getEnvoyReport()
        // getUriForFile throws IllegalArgumentException if the file is not under a path configured
        // for this authority.
        intent.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(context, "com.dalvaza.installer", file)
        )
        intent.type = "application/pdf"
        // A known serial number selects the AP-mode wording; otherwise the system name wording is
        // used.
        val serialNumber = envoyReport?.envoy?.device?.serialNumber
        val systemName = system?.systemName
        // A null systemName is still passed and is formatted as the text "null".
        val subject = if (serialNumber != null)
            getString(R.string.envoy_report_share_title, systemName, serialNumber)
        else
            getString(R.string.system) + " " + getString(R.string.report) + " - " + systemName
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // Two-digit day, abbreviated month name from the default locale, year, then a 12-hour time
        // with an AM/PM marker.
        val reportDate = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date())
        val text = if (serialNumber != null)
            getString(
                R.string.envoy_report_share_text,
                serialNumber,
                reportDate,
                getString(R.string.app_name)
            )
        else
            getString(
                R.string.envoy_report_share_text_non_ap_mode,
                systemName,
                reportDate,
                getString(R.string.app_name)
            )
        intent.putExtra(Intent.EXTRA_TEXT, text)
        // The intent is started directly, without a chooser.
        startActivity(intent)
    }

    /**
     * Create report in AP mode -> Fetch data from envoy. (Summary Report)
     * Non AP mode -> Fetch data from server (Enlighten Summary Report)
     */
    fun createReportBasedOnConnectionMode(isConnected: Boolean) {
        // Logs "started" on every call, including calls repeated from onConnectivityChange.
        DalvazaEventManager.getInstance(context)?.logEvent(
            "summary_report_generation_status", DalvazaEventParam(
                step = "started"
            )
        )
        if (isConnected) {
            Timber.i("Generate Envoy Summary Report in AP mode")
            viewModel.connectToEnvoy()
        } else {
            Timber.i("Generate Enlighten Summary Report in Non-AP mode")
            // viewLifecycleOwner throws IllegalStateException when the view does not exist, so
            // this path needs a live view.
            viewModel.createEnlightenSummaryReport(
                viewLifecycleOwner,
                workManager
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(EnvoySummaryFragment::class.java.simpleName, "Screen started")
        // The view model is scoped to this fragment, so it lasts as long as the fragment does.
        viewModel = ViewModelProvider(this)[EnvoySummaryViewModel::class.java]
        // Throws when the fragment has no context, which also stops the setup below.
        workManager = context?.let { WorkManager.getInstance(it) } ?: throw NullPointerException()

        // Code 0 maps loading strings to the shared progress dialog: text shows it and null hides
        // it.
        viewModel.loading.observe(viewLifecycleOwner, EnvoySummaryObserver(0, this))
        // Null errors and any show kind other than TOAST or DIALOG are ignored.
        viewModel.error.observe(viewLifecycleOwner, object : Observer<Error?> {
            override fun onChanged(error: Error?) {
                error?.let {
                    when (error.show) {
                        ErrorShow.TOAST -> {
                            val context: Context? = context

                            val message = error.message
                            if (context != null) {
                                try {
                                    // Empty messages produce no toast.
                                    if (!TextUtils.isEmpty(message))
                                        Toast.makeText(context, message, Toast.LENGTH_LONG)
                                            .show()
                                } catch (ignored: Throwable) {
                                    ignored.printStackTrace()
                                }
                            }
                        }

                        ErrorShow.DIALOG -> {
                            val dialogFragment = ErrorDialogFragment()
                            // The title depends on error.type: ENVOY errors get the envoy title
                            // and every other type gets the server title.
                            dialogFragment.mTitle =
                                getString(
                                    if (error.type == ErrorType.ENVOY) R.string.envoy_error
                                    else
                                        R.string.server_error
                                )
                            dialogFragment.mDescription = error.message
                            dialogFragment.mPositiveButton = getString(R.string.okay)
                            dialogFragment.positiveClickListener = object :
                                ErrorDialogFragment.PositiveClickListener {
                                override fun onPositiveButtonClicked() {
                                    // Acknowledging the error leaves this screen, because the
                                    // dialog cannot be cancelled any other way.
                                    activity?.onBackPressed()
                                }
                            }
                            val fm = activity?.supportFragmentManager

                            try {
                                if (!dialogFragment.isAdded) {
                                    fm?.apply {
                                        dialogFragment.isCancelable = false
                                        dialogFragment.show(this, "")
                                    }
                                    // Running the pending transaction right away makes errors from
                                    // show, such as committing after state was saved, happen
                                    // inside this try so they are logged.
                                    fm?.executePendingTransactions()
                                }
                            } catch (e: Exception) {
                                Timber.e(e.localizedMessage)
                            }
                        }
                        else -> {}
                    }
                }
            }
        })

        system?.let {
            // Pushes the system chosen before creation into the view model so it can be used for
            // report generation.
            viewModel.systemData.value = it
        }

        viewModel.isPhoneEnvoyConnected.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(isConnected: Boolean?) {
                isConnected?.let {
                    // The status ribbon updates only for non-null connection values.
                    val tvStatus = requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
                    updateEnvoyStatusRibbon(tvStatus, it)
                }
            }
        })

        /**
         * Observer for report file name:
         * Note -> [EnvoySummaryObserver] viewModel.reportFileName comes with code 1:
         * Handle it as per file name received
         */
        viewModel.reportFileName.observe(viewLifecycleOwner, EnvoySummaryObserver(1, this))
        /**
         * Note -> [EnvoySummaryObserver] viewModel.reportProgress comes with code 2:
         * Handle it as per progress text received
         */
        viewModel.reportProgress.observe(viewLifecycleOwner, EnvoySummaryObserver(2, this))


        context?.let {
            val message = "workManager : $workManager"
            Timber.i(message)
            // Removes finished work records, so the tag observer below does not start from a
            // finished report from an earlier run.
            workManager.pruneWork()

            /**
             * [SummaryReportWorkManager.CreateReportWorker]
             */

            workManager.getWorkInfosByTagLiveData("WorkReport").observe(
                viewLifecycleOwner,
                object : Observer<List<WorkInfo>> {
                    override fun onChanged(workInfoList: List<WorkInfo>) {
                        // Only the first WorkInfo with the tag is checked.
                        val workInfo = workInfoList?.getOrNull(0)
                        Timber.i("Work Report state : $workInfo")
                        workInfo?.apply {
                            // Only a succeeded report worker has written the file and its
                            // output name; a failed one shows no PDF and no Share.
                            if (state == WorkInfo.State.SUCCEEDED) {
                                // Logs "done" each time a succeeded state is observed.
                                DalvazaEventManager.getInstance(context)?.logEvent(
                                    "summary_report_generation_status", DalvazaEventParam(
                                        step = "done"
                                    )
                                )
                                // A missing output key gives null, which resolves to the file name
                                // "null.pdf".
                                val reportFileName = outputData.getString("report_file_name")
                                Timber.i("Report File name : $reportFileName")
                                val tbEnvoySummary =
                                    requireView().findViewById<EnToolbar>(R.id.tbEnvoySummary)
                                val tvOne = tbEnvoySummary.findViewById<TextView>(R.id.tvOne)
                                tvOne.visibility = View.VISIBLE
                                // Same resolution as observer code 1: the reports folder from
                                // FileUtils plus the name and ".pdf".
                                mFile = FileUtils.getExternalFile(
                                    requireContext(),
                                    "reports",
                                    "${reportFileName}.pdf"
                                )

                                requireView().findViewById<PDFView>(R.id.pdfView).fromFile(mFile)
                                    .spacing(10).load()
                            }
                        }
                    }
                })
        }

        // Generation starts only after every observer is registered, so the first loading,
        // progress and work updates are seen.
        createReportBasedOnConnectionMode(isDeviceConnectedAPMode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView works here because the view was just created and passed in.
        val toolbar = requireView().findViewById<EnToolbar>(R.id.tbEnvoySummary)

        toolbar.apply {
            /**
             * Use this flag to set up title for toolbar
             */
            if (isDeviceConnectedAPMode)
                addHeaderTitles(headerMain = context.getString(R.string.envoy_summary))
            else
                addHeaderTitles(headerMain = context.getString(R.string.system_summary))

            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            // Only the label and click handler are set here; visibility changes when a report
            // loads.
            val tvOne = toolbar.findViewById<TextView>(R.id.tvOne)
            tvOne.text = getString(R.string.share)
            toolbar.findViewById<TextView>(R.id.tvOne).setOnClickListener {
                shareReport()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_envoy_summary, container, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onPermissionStatusUpdated(isPermissionGranted: Boolean, showRationale: Boolean) {
    }

    /**
     * Report is generated afresh on connectivity change only if
     * viewModel.reportFileName.value is null
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        context?.let {
            // Regenerates only while no file name has come through the view model, and uses the
            // stored mode flag rather than the isConnected argument.
            if (viewModel.reportFileName.value == null)
                createReportBasedOnConnectionMode(isDeviceConnectedAPMode)
        }
    }

}
