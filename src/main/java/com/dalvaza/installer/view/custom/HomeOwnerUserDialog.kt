package com.dalvaza.installer.view.custom

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import java.util.Locale

class HomeOwnerUserDialog : DialogFragment() {

    /**
     * Set only through newInstance, so it is not saved across recreation; a dialog rebuilt by the
     * system has a null email here.
     */
    var email: String? = null

    companion object {
        fun newInstance(email: String): HomeOwnerUserDialog {
            val homeOwnerUserDialog = HomeOwnerUserDialog()
            homeOwnerUserDialog.email = email
            return homeOwnerUserDialog
        }
    }

    /**
     * This method is used to inflate the layout for the home owner user dialog.
     * Additionally, it makes the dialog non-cancelable.
     *
     * @param inflater The LayoutInflater object used to inflate the layout.
     * @param container The ViewGroup that will contain the inflated layout.
     * @param savedInstanceState A Bundle containing the saved state of the fragment.
     * @return The root View of the inflated layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_home_owner_user, container, false)
        // The user can leave only through the close button, not by back press or tapping outside.
        this.isCancelable = false
        return view
    }

    /**
     * Set the width of the dialog to match the screen width.
     */
    override fun onResume() {
        super.onResume()
        // The window width is applied here rather than in onCreateView because the dialog window
        // is sized by the framework after the view is created.
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val displayWidth: Int = displayMetrics.widthPixels
        // Full screen width, height wrapping the content; a null activity leaves the metrics at
        // zero width.
        dialog?.window?.setLayout(displayWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The email fills the placeholder in the HTML message string; a null email is passed as
        // is.
        requireView().findViewById<AppCompatTextView>(R.id.tvHomeOwnerMessage).text =
            Utility.getHtmlSpanWithPlaceholder(getString(R.string.home_owner_user_message), email)
        // Opens the registration page of the website in the device language
        requireView().findViewById<AppCompatTextView>(R.id.tvRegisterForNewAccount).setOnClickListener {
            val title = getString(R.string.register_for_a_new_account)
            // Only the language part of the locale is appended, so an English device in any region
            // sends "en".
            val url =
                Utility.getEnvironment(context).websiteUrl + "users/new?locale=" +
                    Locale.getDefault().language
            Utility.loadUrl(activity, title, url)
        }
        // Opens the customer service website
        requireView().findViewById<AppCompatTextView>(R.id.tvDalvazaCustomerService).setOnClickListener {
            val title = getString(R.string.dalvaza_customer_service)
            val url: String =
                Utility.getEnvironment(context).dalvazaDotComUrl + getString(R.string.contact_support)
            Utility.loadUrl(activity, title, url)
        }
        // Opens the app in the play store when the device is online
        requireView().findViewById<AppCompatButton>(R.id.btnOpenApp).setOnClickListener {
            // Play Store is opened only when online; otherwise the user gets a no-internet toast.
            if (NetworkUtility.isDeviceOnLine(context))
                Utility.openAppInPlayStore(context, "com.mivinix.myenlighten")
            else Utility.showToast(context, getString(R.string.no_internet))
        }
        requireView().findViewById<AppCompatButton>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }
}
