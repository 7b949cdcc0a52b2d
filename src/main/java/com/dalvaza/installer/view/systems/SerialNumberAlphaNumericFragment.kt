/*
 * Shows a serial-number entry screen that accepts any text of at least minLength characters and
 * returns it to the hosting activity. After onCreateView inflates the layout, onActivityCreated
 * prefills the field from serialnumber and keeps Done enabled only while the length suffices. The
 * Done button and the keyboard Done action both call onSubmit, which either shows an error or sets
 * RESULT_OK and finishes the activity. With the developer auto-fill preference on, a long press on
 * Done enters a random twelve-digit number.
 */
package com.dalvaza.installer.view.systems

import android.app.Activity
import android.content.Intent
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
import java.security.SecureRandom

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val androidx.fragment.app.Fragment.serialnumber: androidx.constraintlayout.widget.ConstraintLayout get() = requireView().findViewById(R.id.serialnumber)
/**
 * Each accessor calls requireView, so it throws until onCreateView has returned a view, and it
 * runs findViewById again on every use.
 */
private val androidx.fragment.app.Fragment.bDone: android.widget.Button get() = requireView().findViewById(R.id.bDone)
private val androidx.fragment.app.Fragment.etSerialNumber: androidx.appcompat.widget.AppCompatEditText get() = requireView().findViewById(R.id.etSerialNumber)
private val androidx.fragment.app.Fragment.tvErrorText: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvErrorText)

class SerialNumberAlphaNumericFragment : BaseFragment() {


    // Both the button state and onSubmit compare against this, so 4 characters are rejected and 5
    // pass.
    val minLength = 5

    // Inside the class, this member takes precedence over the layout extension of the same name.
    var serialnumber : String? = null
    override fun onConnectivityChange(connected: Boolean) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Timber.i("${SerialNumberAlphaNumericFragment::class.java.simpleName}", "Screen started")

        bDone.setOnClickListener {
            onSubmit()
        }

        etSerialNumber.setText(serialnumber)
        // The elvis binds tighter than >=, so a null value counts as length 0 and leaves Done
        // disabled.
        bDone.isEnabled = serialnumber?.length?:0 >= minLength

        etSerialNumber.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not implemented
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                bDone.isEnabled = s?.length?:0 >= minLength
            }
            override fun afterTextChanged(s: Editable?) {
                // Not implemented
            }
        })

        tvErrorText.visibility = View.GONE
        // Returning false lets the keyboard still run its default handling after onSubmit.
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

                    // A first digit of 1 to 9 followed by eleven more stays at most 999999999999,
                    // well inside Long, and toString gives back all twelve digits.
                    val result: Long = value.toLong()               // Snag as a long

                    serialnumber = result.toString()

                    // setText fires the text watcher, which enables Done because twelve characters
                    // exceed minLength.
                    etSerialNumber.setText(serialnumber)

                    return@setOnLongClickListener false
                }
            }
        }
    }

    private fun onSubmit() {
        val sn= etSerialNumber.text.toString()

        // Short input shows the toast only when a context is attached and the message is
        // non-empty, reveals tvErrorText, and sets no result.
        if (sn.length < minLength) {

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

            Timber.i("${SerialNumberAlphaNumericFragment::class.java.simpleName}", "Screen result : $sn")

            // setResult runs before finish so the caller receives the SerialNumber under the key
            // serial_number; with no activity attached, nothing happens.
            activity?.run {
                setResult(Activity.RESULT_OK, Intent().putExtra("serial_number", SerialNumber(sn)))
                finish()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_serial_number_alpha_numberic, container, false)
    }
}
