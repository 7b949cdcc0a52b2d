/*
 * Collects a serial number of exactly twelve characters in a custom edit text and returns it to
 * the hosting activity. After onCreateView inflates the layout, onActivityCreated prefills the
 * field from serialnumber and keeps Done enabled only at length twelve. Done and the keyboard Done
 * action call onSubmit, which shows an error or sets RESULT_OK and finishes the activity. Tapping
 * the field hides a shown error, and with the developer auto-fill preference on, a long press on
 * Done enters a random twelve-digit number.
 */
package com.dalvaza.installer.view.systems

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SerialNumber
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.view.base.BaseFragment
import timber.log.Timber
import android.content.Intent
import java.security.SecureRandom

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val androidx.fragment.app.Fragment.serialnumber: androidx.constraintlayout.widget.ConstraintLayout get() = requireView().findViewById(R.id.serialnumber)
/**
 * Each accessor calls requireView, so it throws before onCreateView has returned a view, and it
 * looks the view up again on every use.
 */
private val androidx.fragment.app.Fragment.bDone: android.widget.Button get() = requireView().findViewById(R.id.bDone)
private val androidx.fragment.app.Fragment.etSerialNumber: com.dalvaza.installer.view.custom.SerialNumberEditText get() = requireView().findViewById(R.id.etSerialNumber)
private val androidx.fragment.app.Fragment.tvErrorText: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvErrorText)

class SerialNumberFragment : BaseFragment() {
    override fun onConnectivityChange(connected: Boolean) {}

    // Inside the class, this member takes precedence over the layout extension of the same name.
    var serialnumber : String? = null
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Timber.i("${SerialNumberFragment::class.java.simpleName}", "Screen started")

        bDone.setOnClickListener {
            onSubmit()
        }

        etSerialNumber.setText(serialnumber)
        // A null value gives a null length, which does not equal 12, so an empty start disables
        // Done, as do 11 or 13 characters.
        bDone.isEnabled = serialnumber?.length == 12

        etSerialNumber.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not implemented
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                bDone.isEnabled = s?.length == 12
            }
            override fun afterTextChanged(s: Editable?) {
                // Not implemented
            }
        })

        // tvErrorText is not set at startup here, so its first visibility comes from the layout; a
        // tap only hides it once onSubmit has shown it.
        etSerialNumber.setOnClickListener {
            if(tvErrorText.visibility == View.VISIBLE) {
                tvErrorText.visibility = View.GONE
            }
        }
        etSerialNumber.setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_DONE){
                onSubmit()
            }
            false
        }

        // A null manager or preference skips the long-press setup.
        val isAutoFill = DevPreferencesManager.getInstance(context)?.enableAutoFill

        isAutoFill?.let {

            if(it) {

                bDone?.setOnLongClickListener {
                    val rng = SecureRandom()

                    val stringBuilder = StringBuilder()

                    // First digit is not zero
                    stringBuilder.append((rng.nextInt(9) + 1))

                    // These next eleven digits can be 0-9
                    for (i in 0..10) {
                        stringBuilder.append((rng.nextInt(10)))
                    }

                    val value: String = stringBuilder.toString() // Turn into a string

                    // Because the first digit is never zero, toString keeps exactly twelve
                    // characters, which passes the length check in onSubmit.
                    val result: Long = value.toLong()               // Snag as a long

                    serialnumber = result.toString()

                    // setText fires the text watcher, which enables Done.
                    etSerialNumber.setText(serialnumber)

                    return@setOnLongClickListener false
                }
            }
        }
    }

    private fun onSubmit() {
        val sn= etSerialNumber.text.toString()

        // Any length other than 12 shows the toast, when a context is attached and the message is
        // non-empty, reveals tvErrorText, and sets no result.
        if (sn.length != 12) {

            val ctx = context
            val message = getString(R.string.not_a_valid_serial_number)
            if (ctx != null) {
                try {
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            tvErrorText.visibility = View.VISIBLE

        } else {

            Timber.i("${SerialNumberFragment::class.java.simpleName}", "Screen result : $sn")

            // setResult runs before finish so the caller receives the SerialNumber under the key
            // serial_number; with no activity attached, nothing happens.
            activity?.run {
                setResult(Activity.RESULT_OK, Intent().putExtra("serial_number", SerialNumber(sn)))
                finish()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_serial_number, container, false)
    }
}
