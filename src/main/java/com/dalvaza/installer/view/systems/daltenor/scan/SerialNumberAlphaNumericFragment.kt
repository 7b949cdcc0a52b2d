/*
 * Collects a manually typed serial number of at least five characters and returns it as the
 * hosting activity's result. newInstance stores the prefill and device type in arguments, onCreate
 * reads them, onCreateView inflates the binding, and onActivityCreated wires the generator field
 * for GENERATOR or the standard field for any other type. Either field keeps Done enabled only
 * while its text reaches minLength, and Done or the keyboard's done action both end in onSubmit.
 * With the developer auto-fill preference on, a long press on Done fills the active field with a
 * random twelve-digit number.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentSerialNumberAlphaNumbericBinding
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.DeviceType.GENERATOR
import com.dalvaza.installer.model.data.DeviceType.NON_DALVAZA_PV
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import java.security.SecureRandom
import timber.log.Timber

/**
 * Manual serial entry for generator, non-Dalvaza PV, and similar types. It accepts any text of at
 * least minLength characters.
 */
class SerialNumberAlphaNumericFragment : BaseFragment() {
    /**
     * Holds the prefill from arguments until generateRandomSerialNumber overwrites it with the
     * generated value.
     */
    private var serialnumber: String? = null
    private val BARCODE_LENGTH = 12
    private val minLength = 5
    /**
     * GENERATOR here selects the generator field in onActivityCreated, onSubmit and
     * generateRandomSerialNumber; EXTENDER or NON_DALVAZA_PV change only the prompt text.
     */
    private var device: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            serialnumber = it.getString("serial_number")
            device = it.getString("device", "")
        }
    }

    /**
     * Runs after onCreateView, so binding is already initialised when the generator branch uses
     * it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.i("Screen started: SerialNumberAlphaNumericFragment")
        requireView().findViewById<Button>(R.id.bDone).setOnClickListener { onSubmit() }

         if(device == DeviceType.EXTENDER.value || device == NON_DALVAZA_PV.value)
            requireView().findViewById<TextView>(R.id.textView).setText(getString(R.string.enter_the_serial_number))

        if(device == GENERATOR.value){
            binding.etSerialNumber.visibility = View.GONE
            binding.etSerialNumberGenerator.visibility = View.VISIBLE
            requireView().findViewById<AppCompatEditText>(R.id.etSerialNumberGenerator).setText(serialnumber)
            // The watcher is added after setText and never sees the prefill, so the initial state
            // is set here: a prefill of "AB12" (4 characters) leaves Done disabled, while "AB123"
            // (5) enables it.
            requireView().findViewById<Button>(R.id.bDone).isEnabled = (serialnumber?.length ?: 0) >= minLength
        //setting text change listener
            requireView().findViewById<AppCompatEditText>(R.id.etSerialNumberGenerator).addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    requireView().findViewById<Button>(R.id.bDone).isEnabled = (p0?.length ?: 0) >= minLength
                }

                override fun afterTextChanged(p0: Editable?) {
                }

            })
        //setting keyboard done click listener
            requireView().findViewById<AppCompatEditText>(R.id.etSerialNumberGenerator).setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                    // Returning false leaves the action unconsumed, so the editor's default done
                    // handling still runs after onSubmit.
                    if (p1 == EditorInfo.IME_ACTION_DONE) onSubmit()
                    return false
                }

            })
        }else {
            // All non-generator types use the standard field under the same enablement and
            // done-action rules.
            requireView().findViewById<AppCompatEditText>(R.id.etSerialNumber)
                .setText(serialnumber)
            requireView().findViewById<Button>(R.id.bDone).isEnabled =
                (serialnumber?.length ?: 0) >= minLength
            //setting text change listener
            requireView().findViewById<AppCompatEditText>(R.id.etSerialNumber)
                .addTextChangedListener(object :
                    TextWatcher {
                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int,
                    ) {
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        requireView().findViewById<Button>(R.id.bDone).isEnabled =
                            (p0?.length ?: 0) >= minLength
                    }

                    override fun afterTextChanged(p0: Editable?) {
                    }

                })
            //setting keyboard done click listener
            requireView().findViewById<AppCompatEditText>(R.id.etSerialNumber)
                .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                        if (p1 == EditorInfo.IME_ACTION_DONE) onSubmit()
                        return false
                    }

                })
        }

        // The error label starts hidden; only a failed onSubmit shows it, and later edits do not
        // hide it again.
        requireView().findViewById<AppCompatTextView>(R.id.tvErrorText).visibility = View.GONE
        // Auto-fill is attached only when DevPreferencesManager returns an instance with
        // enableAutoFill set; returning false reports the long press as not consumed.
        DevPreferencesManager.getInstance(context)?.let {
            if(it.enableAutoFill){
                requireView().findViewById<Button>(R.id.bDone)?.setOnLongClickListener {
                    generateRandomSerialNumber()
                    return@setOnLongClickListener false
                }
            }
        }
    }

    companion object {
        /**
         * Values are kept in the arguments bundle, so a fragment the framework recreates keeps
         * them.
         */
        fun newInstance(serialnumber: String, device: String) =
            SerialNumberAlphaNumericFragment().apply {
                arguments = Bundle().apply {
                    putString("serial_number", serialnumber)
                    putString("device", device)
                }
            }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    private lateinit var binding: FragmentSerialNumberAlphaNumbericBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSerialNumberAlphaNumbericBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Must read the same field that onActivityCreated made visible, so the device check has to
     * match there.
     */
    private fun onSubmit(){
        var serialNumber: String? = ""
        if(device == GENERATOR.value){
            serialNumber = requireView().findViewById<AppCompatEditText>(R.id.etSerialNumberGenerator).text.toString()
        }else{
            serialNumber = requireView().findViewById<AppCompatEditText>(R.id.etSerialNumber).text.toString()
        }
        // The keyboard done action calls onSubmit whatever the button state, so short input can
        // still arrive here.
        if (serialNumber.length < minLength) {
            Utility.showToast(context, getString(R.string.not_a_valid_serial_number), 0)
            requireView().findViewById<AppCompatTextView>(R.id.tvErrorText).visibility = View.VISIBLE
        } else {
            Timber.i("SerialNumberAlphaNumericFragment: Screen result : $serialNumber")
            // The SerialNumber goes back under "serial_number" with RESULT_OK to whoever started
            // the hosting activity, which then finishes; a detached fragment returns nothing.
            activity?.let {
                it.setResult(Activity.RESULT_OK, Intent().putExtra("serial_number", SerialNumber(serialNumber)))
                it.finish()
            }

        }
    }

    private fun generateRandomSerialNumber() :Boolean{
        val chars = SecureRandom()
        val sb=StringBuilder()
        // The first digit is 1 to 9 and the other 11 are 0 to 9, so the string has no leading zero
        // and the toLong round trip keeps all 12 digits, for example 4 followed by 11 digits stays
        // a 12-character value starting with 4.
        sb.append(chars.nextInt(9)+ 1)
        for(i in 0 until 11)
            sb.append(chars.nextInt(10))
        serialnumber = sb.toString().toLong().toString()
        // setText fires the field's watcher, so the 12 generated characters enable Done.
        if (device == GENERATOR.value) {
            requireView().findViewById<AppCompatEditText>(R.id.etSerialNumberGenerator).setText(serialnumber)
        }else{
            requireView().findViewById<AppCompatEditText>(R.id.etSerialNumber).setText(serialnumber)
        }
        return false
    }

}
