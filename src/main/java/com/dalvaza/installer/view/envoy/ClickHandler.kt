/*
 * Handles button clicks on the envoy diagnostic screen, with `kind` choosing which of three
 * actions a click performs. Kind 0 checks the IP text field and shows a non-cancelable error
 * dialog if it is blank. Otherwise it pushes an `EnvoyDiagnosticResultsFragment` in mode 1 with
 * the entered text. Kinds 1 and 2 push the results fragment in modes 2 and 3 with no argument.
 * Navigation happens only when the host activity is `MainActivity`.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.EnvoyDiagnosticFragment
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber

/**
 * Kind values 0, 1 and 2 map to results modes 1, 2 and 3; any other kind throws
 * `NullPointerException`, but only when the view is clicked.
 */
class ClickHandler(
    // Which action this listener performs
    private val kind: Int,

    // The fragment the listener belongs to
    private val target: EnvoyDiagnosticFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {

        when (kind) {


            0 -> {

                val editTextIP = target.requireView().findViewById<AppCompatEditText>(R.id.editTextIP)
                // Only a null or zero-length field counts as empty; a single space passes this
                // check and is sent on as the address.
                if (editTextIP.text == null || editTextIP.text!!.isEmpty()) {
                    val dialog = ErrorDialogFragment()
                    dialog.mDescription = target.getString(R.string.enter_ip_url)
                    dialog.mPositiveButton = target.getString(R.string.ok)
                    val ft = target.activity?.supportFragmentManager
                    try {
                        if (!dialog.isAdded) {
                            ft?.let {
                                // Non-cancelable means a back press or an outside touch does not
                                // close the dialog.
                                dialog.isCancelable = false
                                dialog.show(it, "")
                            }
                            // This commits the show right away; any exception from showing, such
                            // as after the activity saved its state, is logged and not rethrown.
                            ft?.executePendingTransactions()
                        }
                    } catch (e: Exception) {
                        Timber.e(e.localizedMessage)
                    }
                } else {
                    // With any other host activity the click does nothing; the IP text is read
                    // again from the view here.
                    if (target.activity is MainActivity) {
                        (target.activity as MainActivity).addFragment(EnvoyDiagnosticResultsFragment.newInstance(1, target.requireView().findViewById<AppCompatEditText>(R.id.editTextIP).text.toString()), true, true)
                    }
                }
            }

            1 -> {

                if (target.activity is MainActivity) {
                    (target.activity as MainActivity).addFragment(EnvoyDiagnosticResultsFragment.newInstance(2, null), true, true)
                }
            }
            2 -> {

                if (target.activity is MainActivity) {
                    (target.activity as MainActivity).addFragment(EnvoyDiagnosticResultsFragment.newInstance(3, null), true, true)
                }
            }

            else -> throw  NullPointerException()

        }

    }

}
