/*
 * Collects a HEMS serial number as two fields, the first checked by isAlpha and the second by
 * isDigit, and joined with a hyphen. The value from newInstance pre-fills both fields when
 * DeviceUtils accepts it. The listeners in onViewCreated move focus between the fields as they
 * fill and empty. Both the Done button and the keyboard's Done action call onSubmit. onSubmit
 * validates the two parts and returns the joined SerialNumber as the host activity's result, then
 * finishes that activity.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnKeyListener
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.core.view.isVisible

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentHemsSerialNumberBinding
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.isAlpha
import com.dalvaza.installer.utils.extensions.isDigit
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberScanFragment.Companion.DeviceTypeSerialNumberValidation

import timber.log.Timber

class HemsSerialNumberFragment : BaseFragment() {

    companion object {
        /**
         * Stores the given serial under the "serial_number" key, the same key onSubmit uses for
         * the result extra.
         */
        fun newInstance(serialnumber: String?): HemsSerialNumberFragment =
            HemsSerialNumberFragment().apply {
                arguments = Bundle().apply {
                    putString("serial_number", serialnumber)
                }
            }
    }

    /**
     * Starting serial read from the arguments in onViewCreated; only the initial fill and the
     * initial Done state use it.
     */
    private var serialnumber: String? = null

    /**
     * Assigned in onCreateView, so the listeners and helpers may only run once the view exists.
     */
    private lateinit var binding: FragmentHemsSerialNumberBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHemsSerialNumberBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.bDone.setOnClickListener {
            onSubmit()
        }

        // getString with a default gives "" when the key is missing or was stored as null; the
        // OTHER_DEVICES name is used only when there are no arguments at all.
        serialnumber = arguments?.getString("serial_number", "") ?: DeviceTypeSerialNumberValidation.OTHER_DEVICES.name

        // update the text fields
        fillTextFieldWithExistingDataIfAvilable()

        // set the initial states
        binding.bDone.isEnabled = serialnumber?.length == 7

        binding.hemsSrialNumberLayout.etSerialNumber1.setOnClickListener {
            handleClickListenerForTextField()
        }

        //  setOnClickListener Serial Number2 [to handle selction of EditText on Click]
        binding.hemsSrialNumberLayout.etSerialNumber2.setOnClickListener {
            handleClickListenerForTextField()
        }

        // Returning false after calling onSubmit leaves the editor action to the framework's
        // default handling as well.
        binding.hemsSrialNumberLayout.etSerialNumber2.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSubmit()
            }
            return@setOnEditorActionListener false
        }

        binding.hemsSrialNumberLayout.etSerialNumber1.setOnEditorActionListener{ v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSubmit()
            }
            return@setOnEditorActionListener false
        }

        binding.hemsSrialNumberLayout.etSerialNumber1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}

            // moving cursor automatically to Serial Number2
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Advances to the second field once the first holds 3 characters, but only while
                // the second is still empty, so editing a filled second field doesn't steal focus.
                if (binding.hemsSrialNumberLayout.etSerialNumber1.text?.length == 3 && binding.hemsSrialNumberLayout.etSerialNumber2.text?.length == 0) {
                    binding.hemsSrialNumberLayout.etSerialNumber2.isFocusableInTouchMode = true
                    binding.hemsSrialNumberLayout.etSerialNumber2.requestFocus()
                }
            }
        })

        binding.hemsSrialNumberLayout.etSerialNumber2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // When the second field is cleared while the first is full, focus and the cursor
                // go back to the end of the first field.
                if (binding.hemsSrialNumberLayout.etSerialNumber1.text?.length == 3 && binding.hemsSrialNumberLayout.etSerialNumber2.text?.length == 0) {
                    binding.hemsSrialNumberLayout.etSerialNumber1.isFocusableInTouchMode = true
                    binding.hemsSrialNumberLayout.etSerialNumber1.requestFocus()
                    binding.hemsSrialNumberLayout.etSerialNumber1.setSelection(binding.hemsSrialNumberLayout.etSerialNumber1.length())
                }
                // Done depends only on the second part having exactly 3 characters; onSubmit's
                // total length check catches a short first part, e.g. "AB" + "-" + "123" is 6
                // characters and is rejected.
                binding.bDone.isEnabled = s?.length == 3
            }
        })

        // Delete on an already empty second field jumps back to the first; returning false still
        // lets the key do its normal work.
        binding.hemsSrialNumberLayout.etSerialNumber2.setOnKeyListener(OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (binding.hemsSrialNumberLayout.etSerialNumber2.text?.length == 0) {
                    binding.hemsSrialNumberLayout.etSerialNumber1.requestFocus()
                }
            }
            return@OnKeyListener false
        })

        // Runs on both gaining and losing focus: while the first part is shorter than 3, focus is
        // pulled back to it and the keyboard shown.
        binding.hemsSrialNumberLayout.etSerialNumber1.setOnFocusChangeListener { v, hasFocus ->
            if ((binding.hemsSrialNumberLayout.etSerialNumber1.text?.length ?: 0) < 3) {
                binding.hemsSrialNumberLayout.etSerialNumber1.requestFocus()
                Utility.showKeyboard(binding.hemsSrialNumberLayout.etSerialNumber1)
            }
        }

        //  setOnFocusListener for Serial Number2 [to handle selction of EditText on Focus]
        binding.hemsSrialNumberLayout.etSerialNumber2.setOnFocusChangeListener { v, hasFocus ->
            if (!binding.hemsSrialNumberLayout.etSerialNumber2.text.isNullOrEmpty()) {
                binding.hemsSrialNumberLayout.etSerialNumber2.requestFocus()
            }
        }
    }

    /**
     * Splits at each hyphen and fills the fields with the first two pieces; reading split[1]
     * relies on the value passing the HEMS check first.
     */
    private fun fillTextFieldWithExistingDataIfAvilable() {
        if (DeviceUtils.isValidSerialNumberForHems(serialnumber ?: "")) {
            serialnumber?.run {
                val split = this.split("-")
                binding.hemsSrialNumberLayout.etSerialNumber1.setText(split[0])
                binding.hemsSrialNumberLayout.etSerialNumber2.setText(split[1])
            }
        }
    }

    /**
     * Hides any error from a failed submit, then puts the cursor at the end of whichever field is
     * still to be filled: the first until it has 3 characters, otherwise the second.
     */
    private fun handleClickListenerForTextField() {
        if (binding.tvErrorText.isVisible) {
            binding.tvErrorText.visibility = View.GONE
        }
        if ((binding.hemsSrialNumberLayout.etSerialNumber1.text?.length ?: 0) < 3) {
            (binding.hemsSrialNumberLayout.etSerialNumber1.text)?.let {
                binding.hemsSrialNumberLayout.etSerialNumber1.setSelection(it.length)
                binding.hemsSrialNumberLayout.etSerialNumber1.requestFocus()
            }
        } else {
            (binding.hemsSrialNumberLayout.etSerialNumber2.text)?.let {
                binding.hemsSrialNumberLayout.etSerialNumber2.setSelection(it.length)
                binding.hemsSrialNumberLayout.etSerialNumber2.requestFocus()
            }
        }
    }

    // logic for submitting the serial number typed by user
    private fun onSubmit() {
        // Each failed part check shows a toast and stops before any length check or result is set.
        if(!binding.hemsSrialNumberLayout.etSerialNumber1.text.toString().isAlpha()){
            Utility.showToast(context, getString(R.string.hems_invalid_serial_number), Toast.LENGTH_SHORT)
            return
        }
        if(!binding.hemsSrialNumberLayout.etSerialNumber2.text.toString().isDigit()){
            Utility.showToast(context, getString(R.string.hems_invalid_serial_number), Toast.LENGTH_SHORT)
            return
        }
        (binding.hemsSrialNumberLayout.etSerialNumber1.text).toString().run {
            val userInputtedSerialNo = "$this-" + (binding.hemsSrialNumberLayout.etSerialNumber2.text).toString()
            // Seven characters means two 3-character parts plus the hyphen, e.g. "ABC-123".
            if (userInputtedSerialNo.length == 7) {
                Timber.i("Screen result : $userInputtedSerialNo")
                // setResult returns Unit, so the run block, and with it finish, runs whenever the
                // activity is present.
                activity?.setResult(RESULT_OK, Intent().putExtra("serial_number", SerialNumber(userInputtedSerialNo)))?.run { activity?.finish() }
            } else {
                // On a length failure the toast is paired with the inline error text, which
                // handleClickListenerForTextField hides again on the next tap.
                Utility.showToast(context, getString(R.string.not_a_valid_serial_number), Toast.LENGTH_SHORT)
                binding.tvErrorText.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Connectivity changes are ignored; entry works offline.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {}

}
