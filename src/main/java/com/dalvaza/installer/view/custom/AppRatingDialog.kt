/*
 * Shows the app-rating prompt as a dialog fragment whose layout comes from dialog_app_rating. Once
 * its view exists, it logs a "shown" analytics event that carries the stored user email. It then
 * wires its two buttons to AppRatingClickListener, which either opens the store listing or just
 * closes the dialog.
 */
package com.dalvaza.installer.view.custom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.analytics.AnalyticsUtil

class AppRatingDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_app_rating,
            container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val params = Bundle()
        // If getInstance returns null, the safe call puts a null email into the bundle instead of
        // throwing.
        params.putString("email", PreferencesManager.getInstance(context)?.userEmail)
        AnalyticsUtil.getInstance().logEvent(context, "ratings_pop_up_shown_android", params)
        // Code 0 makes this button rate and then dismiss, and code 1 on the Later text only
        // dismisses. Any other code would reach the listener's else branch.
        requireView().findViewById<AppCompatButton>(R.id.btRateUsNow)
            .setOnClickListener(AppRatingClickListener(0, this))
        requireView().findViewById<AppCompatTextView>(R.id.btLater)
            .setOnClickListener(AppRatingClickListener(1, this))
    }
}
