/*
 * Collects a twelve-character serial number, either prefilled through newInstance or typed by the
 * user, and hands it back to the hosting activity as its result. onActivityCreated wires the
 * views: a text watcher keeps the Done button enabled only at exactly BARCODE_LENGTH characters.
 * The Done button and the keyboard's Done action both call onSubmit, which either shows the error
 * text or sets RESULT_OK with a SerialNumber extra and finishes the activity. When the developer
 * auto-fill preference is on, a long press on Done fills the field with a random twelve-digit
 * number.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentSerialNumberBinding
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.SerialNumberEditText

import java.security.SecureRandom

import timber.log.Timber

class SerialNumberFragment : BaseFragment() {

    private lateinit var binding: FragmentSerialNumberBinding
    /**
     * The serial number shown in the input field
     */
    private var serialnumber: String? = null

    /**
     * Holds the barcode length of serial numbers
     */
    private val BARCODE_LENGTH = 12

    /**
     * A static fn for sending serial number to this fragment
     */
    companion object {
        private const val TAG = "SerialNumberFragment"

        /**
         * Stores the value straight into the field rather than the fragment arguments;
         * onActivityCreated later copies it into the input.
         */
        fun newInstance(serialnumber: String): SerialNumberFragment {
            val fragment = SerialNumberFragment()

            fragment.serialnumber = serialnumber

            return fragment
        }
    }


    /**
     * Reads the field directly rather than serialnumber, so manual edits are what gets returned.
     */
    private fun onSubmit() {
        val serial: String =
            requireView().findViewById<SerialNumberEditText>(R.id.etSerialNumber).text.toString()
        // Length is checked again here because the keyboard Done action can arrive while the
        // button is disabled.
        if (serial.length != BARCODE_LENGTH) {
            Utility.showToast(
                context,
                getString(R.string.not_a_valid_serial_number),
                Toast.LENGTH_SHORT
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvErrorText).visibility = View.VISIBLE
        } else {
            Timber.i(TAG, "Screen result : $serial")
            val activity = activity
            // The result is placed under the "serial_number" key, and activity may be null if the
            // fragment is detached, so both calls are skipped then.
            activity?.setResult(
                Activity.RESULT_OK,
                Intent().putExtra("serial_number", SerialNumber(serial))
            )
            activity?.finish()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i(TAG, "Screen started")

        requireView().findViewById<Button>(R.id.bDone).setOnClickListener { onSubmit() }

        requireView().findViewById<SerialNumberEditText>(R.id.etSerialNumber).setText(serialnumber)
        // A null or wrong-length prefill leaves the button disabled, since null == 12 is false.
        requireView().findViewById<Button>(R.id.bDone).isEnabled = serialnumber?.length == BARCODE_LENGTH

        requireView().findViewById<SerialNumberEditText>(R.id.etSerialNumber).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Enable the button if the size is exactly 12 characters, disable otherwise
                requireView().findViewById<Button>(R.id.bDone).isEnabled = (s?.length == BARCODE_LENGTH)
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Tapping the field hides the error text that onSubmit shows after a bad length.
        requireView().findViewById<SerialNumberEditText>(R.id.etSerialNumber).setOnClickListener {
            if (requireView().findViewById<AppCompatTextView>(R.id.tvErrorText).visibility == View.VISIBLE)
                requireView().findViewById<AppCompatTextView>(R.id.tvErrorText).visibility = View.GONE
        }

        //setting on Done action listener
        requireView().findViewById<SerialNumberEditText>(R.id.etSerialNumber).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSubmit()
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            false
        }

        // Auto-fill exists only when the developer preference is true; a null manager counts as
        // off.
        if (DevPreferencesManager.getInstance(context)?.enableAutoFill == true) {
            requireView().findViewById<Button>(R.id.bDone)?.setOnLongClickListener {
                val random: SecureRandom = SecureRandom()

                val num = StringBuilder()

                //first number can't be 0
                num.append(random.nextInt(9) + 1)
                // One nonzero leading digit plus eleven more gives twelve digits, e.g. 3 followed
                // by 04500000017 gives 304500000017.
                for (i in 0 until 11) {
                    num.append(random.nextInt(10))
                }

                // Because the first digit is never 0, the Long round trip keeps all twelve digits,
                // and the value fits well inside a Long.
                serialnumber = num.toString().toLong().toString()

                requireView().findViewById<SerialNumberEditText>(R.id.etSerialNumber).setText(serialnumber)

                false
            }
        }
    }



    /**
     * The binding is created here, but the other methods look views up through requireView
     * instead.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentSerialNumberBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * This screen takes no action on connectivity changes.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }
}
