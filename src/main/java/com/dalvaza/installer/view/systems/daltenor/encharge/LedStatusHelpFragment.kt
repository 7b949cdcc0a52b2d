/*
 * Shows the LED status help screen: a toolbar whose back and close actions both leave the screen,
 * and a red-LED description whose trailing support text opens a contact page inside the app.
 * onCreateView inflates the layout. onViewCreated then wires the toolbar and turns the end of the
 * description string into a tappable span.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar

class LedStatusHelpFragment : BaseFragment() {

    companion object {

        /**
         * A getter rather than a stored value, so every read builds a new fragment.
         */
        val instance: LedStatusHelpFragment
            get() = LedStatusHelpFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        return inflater.inflate(R.layout.fragment_led_status_help, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EnToolbar>(R.id.enToolBar).let {
            it.setNavigationOnClickListener { activity?.onBackPressed() }
            it.addHeaderTitles( getString(R.string.led_status))
            it.setOption(R.drawable.ic_close,View.OnClickListener {activity?.onBackPressed()} )
        }

        // Make the text from the support address to the end of the description clickable
        val redDescString = getString(R.string.red_desc)
        // indexOf gives -1 when the marker text is absent; then no span is built and the text view
        // keeps the text from its layout.
        val linkIndex = redDescString.indexOf("solar-vendor.example/")
        // The span ends at the string length, so the link runs from the marker to the last
        // character; with a 120-character string and the marker at 90, characters 90 to 119 become
        // clickable.
        val appIndex = redDescString.length
        if (linkIndex >= 0) {
            val spannable =
                Spannable.Factory.getInstance().newSpannable(redDescString)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    Utility.loadUrl(activity, getString(R.string.installer_toolkit), "https://solar-vendor.example/en-us/support/contact")
                }
            }, linkIndex, appIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            requireView()?.findViewById<AppCompatTextView>(R.id.tvRedLedStatusInfo)?.let {
                it.text = spannable
                // Without LinkMovementMethod the ClickableSpan is drawn but never receives taps.
                it.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }
    /**
     * Connectivity changes need no handling on this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }
}
