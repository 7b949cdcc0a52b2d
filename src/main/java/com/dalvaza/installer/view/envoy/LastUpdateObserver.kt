/*
 * Shows how long ago the last provisioning happened, as relative wording produced by PrettyTime,
 * in the tvLastUpdate text view. A null detail, a missing update time or a ParseException all lead
 * to the same result: the text is blanked instead of keeping a stale value.
 */
package com.dalvaza.installer.view.envoy

import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import java.text.ParseException
import org.ocpsoft.prettytime.PrettyTime

class LastUpdateObserver (private val fragment: EnvoyProvisionFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val it = value as EnvoyProvisionDetail?
        val textView = fragment.requireView().findViewById<TextView>(R.id.tvLastUpdate)
        var lastUpdate: String? = null

        if (it != null && it.updated != null) {
            try {
                lastUpdate = PrettyTime().format(it.updated)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        // The formatted phrase is placed into the last_provisioned_s string resource.
        textView.text = if (lastUpdate == null) "" else fragment.getString(R.string.last_provisioned_s, lastUpdate)
    }
}
