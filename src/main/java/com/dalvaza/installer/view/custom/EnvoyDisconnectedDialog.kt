/*
 * Shows a disconnection dialog with two tappable links and a retry button, wired up in
 * onViewCreated. The web link opens a wiring image picked from isGeneratorAdded at tap time. The
 * video link opens a URL from commonUseCase, or a fixed fallback, when the device is online, and
 * shows a toast otherwise. Retry closes the dialog and then tells positiveClickListener. Callers
 * set retryButtonText before the view is created, because it is read only once.
 */
package com.dalvaza.installer.view.custom

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.makeLinks
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class EnvoyDisconnectedDialog : Hilt_EnvoyDisconnectedDialog {
    /**
     * Filled in by Hilt injection and used only by openWiringVideo; reading it before injection
     * throws, as with any lateinit property.
     */
    @Inject
    lateinit var commonUseCase: IITKCommonUseCase

    /**
     * When this stays null, retry only closes the dialog.
     */
    var positiveClickListener: PositiveClickListener? = null
    var isGeneratorAdded = false
    /**
     * String resource id that onViewCreated reads once, so changing it after the view exists does
     * not relabel the button.
     */
    var retryButtonText: Int = R.string.retry

    constructor()    //empty public constructor for proper implementation

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_envoy_disconnected, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvWebLink : TextView? = view.findViewById(R.id.tvWebLink)
        // The whole text is set to the link string, so makeLinks finds that same substring and the
        // entire label becomes clickable.
        tvWebLink?.text = "" + getString(R.string.iq_gateway_breaker_location_check_error_web_link)
        view.findViewById<TextView>(R.id.tvWebLink)?.let {
            it.makeLinks(Pair(getString(R.string.iq_gateway_breaker_location_check_error_web_link), View.OnClickListener { v -> showWiringDialog(v) }))
        }
        val tvVideoLink : TextView? = view.findViewById(R.id.tvVideoLink)
        tvVideoLink?.text = "" + getString(R.string.iq_gateway_breaker_location_check_error_video_link)
        view.findViewById<TextView>(R.id.tvVideoLink)?.let {
            it.makeLinks(Pair(getString(R.string.iq_gateway_breaker_location_check_error_video_link), View.OnClickListener { v -> openWiringVideo(v) }))
        }
        // This lookup has no null check, so a layout without btRetry fails here.
        view.findViewById<AppCompatButton>(R.id.btRetry).text = getString(retryButtonText)
        view.findViewById<AppCompatButton>(R.id.btRetry).setOnClickListener(View.OnClickListener { v -> onPositiveClick(v) })
    }

    private fun openWiringVideo(view: View) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            // The subtag lookup comes first, and the fixed link is used only when it returns null.
            val url = commonUseCase.getLinksBasedOnSubtag("Wiring", "Gateway Breaker") ?: "https://www.youtube.com/watch?v=drGwts7tblU"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else {
            // When offline, nothing is launched and only the connection error toast appears.
            Utility.showToast(context, context?.getString(R.string.connection_error))
        }
    }

    private fun showWiringDialog(view: View) {
        // The flag is read at tap time, so setting it after the dialog is shown still picks the
        // right image.
        DialogUtils.showEnvoyWiringDialog(context,if(isGeneratorAdded)R.drawable.iqsc_with_gen else R.drawable.iqsc_without_gen)
    }

    private fun onPositiveClick(view: View) {
        // The dialog is closed before the listener runs, so the callback sees it already
        // dismissed.
        dismiss()
        positiveClickListener?.onPositiveButtonClicked()
    }

    interface PositiveClickListener {
        fun onPositiveButtonClicked()
    }
}
