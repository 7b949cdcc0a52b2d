/*
 * Follows the barcode scan workflow of AddDeviceSerialNumbersFragment, starting or stopping the
 * camera preview as the state changes, and checks each scanned code against the IQ7G micro rules
 * before handing it to the fragment. Each accepted state change installs a fresh observer on
 * scannedBarcode, which classifies the scan from the system, saved preferences and site data, then
 * either shows one of three blocking dialogs or calls proceedWithScanResult. The isShowedAlert
 * flag is shared with the creator of this observer and is set before any dialog opens. The two
 * private helpers decide whether the site's connected envoy already has non-IQ7G micros.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.app.AlertDialog
import android.content.Context
import androidx.lifecycle.Observer
import brut.androlib.res.xml.ResXmlEncoders
import com.code.barcodescan.camera.WorkflowModel
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.IQ7GHelper
import com.dalvaza.installer.utils.OtherMicrosIncompatabilityDialogListener
import com.dalvaza.installer.utils.ScanIncompatabilityDialogListener
import com.dalvaza.installer.utils.ScanInfoDialogListener
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlin.jvm.internal.Ref
import timber.log.Timber
import java.util.regex.Pattern

class WorkflowStateObserver(
    private val fragment: AddDeviceSerialNumbersFragment,
    private val isShowedAlert: Ref.BooleanRef
) : Observer<WorkflowModel.WorkflowState?> {
  /**
   * Held so the previous barcode observer can be removed before a new one is added.
   */
  private var barcodeObserver: Observer<String?>? = null

  override fun onChanged(workflowState: WorkflowModel.WorkflowState?) {
    // Null states and states matching the current one are ignored, so the barcode observer is not
    // replaced on repeat emissions.
    if (workflowState == null || ResXmlEncoders.equal(fragment.currentWorkflowState, workflowState)) {
      return
    }

    fragment.currentWorkflowState = workflowState
    Timber.i("Current workflow state: ${fragment.currentWorkflowState?.name}")

    // DETECTING starts the camera preview and SEARCHED stops it; every other state leaves the
    // preview unchanged.
    when (workflowState) {
      WorkflowModel.WorkflowState.DETECTING -> {
        fragment.startCameraPreview()
      }
      WorkflowModel.WorkflowState.SEARCHED -> {
        fragment.stopCameraPreview()
      }
      else -> {
      }
    }

    // A new scannedBarcode observer replaces the previous one on every state change that passes
    // the filter above; the shared isShowedAlert flag keeps repeat dialogs from stacking.
    barcodeObserver?.let { fragment.workflowModel.scannedBarcode.removeObserver(it) }
    fragment.workflowModel.scannedBarcode.observe(
        fragment.viewLifecycleOwner,
        object : Observer<String?> {
          override fun onChanged(codeValue: String?) {
            if (codeValue != null) {
              Timber.i("CODE $codeValue")
              // Scans that arrive while the fragment has no current position are dropped without
              // any dialog.
              val position = fragment.currentPosition
              if (position != null) {
                val prefsMgr = PreferencesManager.getInstance(fragment.context)
                val isSystemContainIQ7G =
                    IQ7GHelper.iQ7GMicrosStatus(
                        fragment.system, SiteDataManager.getInstance().connectedEnvoySerial).first
                val isIQ7GMicro = IQ7GHelper.isIQ7GMicroInverter(codeValue)
                val isIQ7GAlreadyScanned =
                        prefsMgr?.isSystemHasIQ7G(fragment.system) ?: false
                // A null system or inverter list also counts here, since a null size is not equal
                // to 0.
                val isNonIQ7GAlreadyScanned =
                    fragment.system?.inverters?.size != 0 && !isIQ7GAlreadyScanned
                Timber.i(
                    "isSystemContainIQ7G : $isSystemContainIQ7G" +
                            " isIQ7GMicro[Scanned] : $isIQ7GMicro" +
                            " isIQ7GAlreadyScanned : $isIQ7GAlreadyScanned" +
                            " isNonIQ7GAlreadyScanned : $isNonIQ7GAlreadyScanned")
                // shared with the scan info callback, which may update it
                val iQ7GVersion = Ref.ObjectRef<String>()
                // Stays "NA" unless the scan is an IQ7G micro that reaches the direct proceed path
                // below.
                iQ7GVersion.element = "NA"
                // Case one: an IQ7G micro scanned into a system with no IQ7G yet, in the system or
                // in preferences; the info dialog opens and this path does not call
                // proceedWithScanResult.
                if (isIQ7GMicro && !isSystemContainIQ7G && !isIQ7GAlreadyScanned) {
                  // Once the flag is true, later scans that hit any dialog case are dropped until
                  // something else clears it.
                  if (!isShowedAlert.element) {
                    isShowedAlert.element = true
                    val context: Context? = fragment.context
                    val scanInfoConfirm =
                        ScanInfoConfirm(iQ7GVersion, position, codeValue, this)
                    if (context != null) {
                      try {
                        val builder = AlertDialog.Builder(context)
                        builder
                            .setMessage(R.string.IQ7g_scan_msg)
                            .setCancelable(false)
                            .setPositiveButton(
                                R.string.ok,
                                ScanInfoDialogListener(context, scanInfoConfirm))
                        val alert = builder.create()
                        alert.show()
                      } catch (sie: Exception) {
                        Timber.e(sie.localizedMessage)
                      }
                    }
                  }
                } else {
                  if (isIQ7GMicro) {
                    val isIQ7MicrosIncompatable =
                        isIQ7GIncompatible(
                            SiteDataManager.getInstance().site,
                            SiteDataManager.getInstance().connectedEnvoySerial)
                    Timber.i("isIQ7MicrosIncompatable : $isIQ7MicrosIncompatable")
                    // A scanned IQ7G micro cannot be added next to other (non IQ7G) micros
                    if (isIQ7MicrosIncompatable || isNonIQ7GAlreadyScanned) {
                      if (!isShowedAlert.element) {
                        isShowedAlert.element = true
                        val cancelConfirm =
                            IncompatibleConfirm(position, codeValue, this)
                        val context: Context? = fragment.context
                        if (context != null) {
                          try {
                            val builder = AlertDialog.Builder(context)
                            builder
                                .setMessage(R.string.IQ7g_scan_delete_other_micros_msg)
                                .setCancelable(false)
                                .setPositiveButton(
                                    R.string.ok,
                                    ScanIncompatabilityDialogListener(context, cancelConfirm))
                            val alert = builder.create()
                            alert.show()
                          } catch (iqe: Exception) {
                            Timber.e(iqe.localizedMessage)
                          }
                        }
                      }
                      // Returning here keeps an incompatible IQ7G scan from reaching
                      // proceedWithScanResult even when no dialog opened.
                      return
                    }
                  }
                  // Case three: a non-IQ7G micro scanned where IQ7G micros are already present or
                  // scanned.
                  if (!isIQ7GMicro && (isSystemContainIQ7G || isIQ7GAlreadyScanned)) {
                    if (!isShowedAlert.element) {
                      isShowedAlert.element = true
                      val cancelConfirm =
                          OtherMicrosConfirm(position, codeValue, this)

                      val context: Context? = fragment.context
                      if (context != null) {
                        try {
                          val builder = AlertDialog.Builder(context)
                          builder
                              .setMessage(R.string.IQ7g_scan_with_other_micros_msg)
                              .setCancelable(false)
                              .setPositiveButton(
                                  R.string.ok,
                                  OtherMicrosIncompatabilityDialogListener(context, cancelConfirm))
                          val alert = builder.create()
                          alert.show()
                        } catch (ioe: Exception) {
                          Timber.e(ioe.localizedMessage)
                        }
                      }
                    }
                  } else {
                    if (isIQ7GMicro) {
                      val index = codeValue.indexOf("-")
                      // Takes nine characters around the first dash: three before it, the dash and
                      // five after; with the dash at index 10 this is the range 7 to 15.
                      val rev = codeValue.substring(index - 3, index + 6)
                      iQ7GVersion.element = rev.trim()
                    }
                    // All other scans arrive here, IQ7G ones with the version cut above and others
                    // with "NA".
                    fragment.proceedWithScanResult(
                        codeValue,
                        position,
                        IQ7GHelper.isIQ7GMicroInverter(codeValue),
                        iQ7GVersion.element)
                  }
                }

              }
            }
          }
        }.also { barcodeObserver = it })
  }

  /** True when the site already has non IQ7G micros on the connected envoy. */
  private fun isIQ7GIncompatible(site: EnSystem?, connectedEnvoySerial: String?): Boolean {
    // Without a connected envoy no conflict is reported.
    if (connectedEnvoySerial == null) {
      return false
    }
    return try {
      // On a single-envoy site every inverter counts; otherwise only inverters on the connected
      // envoy do.
      val count =
          if ((site!!.envoys?.size ?: 0) == 1) {
            site.inverters?.count {
              // Inverters without a part number count as non-IQ7G.
              it.partNumber == null || microinverterType(it.partNumber!!) != "IQ7G"
            } ?: 0
          } else {
            site.inverters?.count {
              it.envoySerialNumber == connectedEnvoySerial &&
                  (it.partNumber == null || microinverterType(it.partNumber!!) != "IQ7G")
            } ?: 0
          }
      count > 0
    } catch (e: Exception) {
      Timber.i(e.localizedMessage)
      false
    }
  }

  private fun microinverterType(partNumber: String): String {
    // The ^ anchors only the 800- alternative; the other prefixes can match anywhere through find,
    // so "x880-12" yields "880-12".
    val matcher =
        Pattern.compile("^800-[0-9]+|880-[0-9]+|883-[0-9]+|860-[0-9]+").matcher(partNumber)
    // With no match the map is read with a null key; any key the map lacks gives "~~UNKNOWN",
    // which never equals "IQ7G".
    return Constants.microinvertersTypes[if (matcher.find()) matcher.group(0) else null]
        ?: "~~UNKNOWN"
  }
}
