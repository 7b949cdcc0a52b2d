/*
 * Shows a help dialog about export limiting when the clicked view is tapped. The description
 * string is rendered as HTML, and the single positive button is wired to ExportLimitingOkListener.
 */
package com.dalvaza.installer.view.adapter

import android.app.AlertDialog
import android.os.Build
import android.text.Html
import android.view.View
import com.dalvaza.installer.R

object ExportLimitingHelpListener : View.OnClickListener {

    override fun onClick(view: View) {

        with(
                AlertDialog.Builder(view.context)
                        .setTitle(R.string.pcs_export_limiting)
        ) {

            val message = view.context.getString(R.string.pcs_export_limiting_desc)

            // The two-argument fromHtml exists only from API 24 (N), so older devices use the
            // one-argument form.
            setMessage(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
            else {
                Html.fromHtml(message)
            })
                    .setPositiveButton(R.string.ok_got_it, ExportLimitingOkListener)
                    .setCancelable(false)
                    .show()
        }
    }
}
