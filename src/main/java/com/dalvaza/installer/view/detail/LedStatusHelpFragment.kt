/*
 * Shows the LED status help screen: it inflates the layout, sets up the toolbar, and turns part of
 * the red LED description into clickable text. Both the toolbar's navigation icon and its close
 * option go back through the activity. Tapping the contact link opens WebViewActivity with the
 * link and a title when the device is online; otherwise it shows a network-unavailable toast.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.base.NetworkCallbackState
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.systems.WebViewActivity

class LedStatusHelpFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_led_status_help, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This fragment ignores connectivity changes; the online state is checked only when the link
     * is tapped.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<EnToolbar>(R.id.enToolBar).run {
            setNavigationOnClickListener { activity?.onBackPressed() }
            addHeaderTitles(getString(R.string.led_status), null)
            setOption_2(R.drawable.ic_close, View.OnClickListener { activity?.onBackPressed() })
        }


        val desc = getString(R.string.red_desc)
        // The index is the start of the contact address inside the description. The span below
        // ends 33 characters later, which is the length of the searched text.
        val urlIndex = desc.indexOf("www.example/en-us/support/contact")

        val str = Spannable.Factory.getInstance().newSpannable(getString(R.string.red_desc))
        str.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                // The activity can be null if the fragment is detached, and then the tap does
                // nothing.
                val context = activity
                val title = getString(R.string.installer_toolkit)
                val link = "https://www.example/en-us/support/contact"
                context?.let {
                    if (NetworkUtility.isDeviceOnLine(it)) {
                        // WebViewActivity reads the link from the URL extra and the title from the
                        // NAME extra.
                        val intent = Intent(it, WebViewActivity::class.java).apply {
                            putExtra("URL", link)
                            putExtra("NAME", title)
                        }
                        it.startActivity(intent)
                    } else {
                        val errorMsg = it.getString(R.string.network_unavailable)
                        // Any Throwable from building or showing the toast is printed, so the tap
                        // cannot crash the screen.
                        try {
                            if (!TextUtils.isEmpty(errorMsg)) Toast.makeText(
                                it,
                                errorMsg,
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }, urlIndex, urlIndex + 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        str.setSpan(object : ClickableSpan() {
            override fun onClick(v: View) {
                // No action for this span
            }
        }, 56, 89, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        view.findViewById<AppCompatTextView>(R.id.tvRedLedStatusInfo).run {
            text = str
            // LinkMovementMethod is needed, or the TextView never passes taps to the
            // ClickableSpans.
            movementMethod = LinkMovementMethod.getInstance()
        }

    }
}
