/*
 * Lets a user fill an old and a new envoy serial number and submit a replacement request through
 * EnvoyReplacementViewModel. Taps on each row go to EnvoyReplacementClickListener, whose integer
 * index picks the action; picking a serial number records the row in serialNumberType and launches
 * SerialNumberActivity for a result. onActivityResult passes the returned number to the view model
 * setter for that row. LiveData observers then push serial numbers, loading state, errors and the
 * submit response back into the views. viewModel is lateinit and is assigned only in
 * onActivityCreated, after onViewCreated has attached the listeners that use it.
 */
package com.dalvaza.installer.view.support

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.SerialNumber
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.CustomDialog
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.HelpDialog
import com.dalvaza.installer.view.systems.SerialNumberActivity
import com.dalvaza.installer.viewmodel.EnvoyReplacementViewModel

import timber.log.Timber
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Fragment to submit an envoy replacement request.
 */
class EnvoyReplacementFragment : BaseFragment() {

    /**
     * Records which row the pending SerialNumberActivity result belongs to, so onActivityResult
     * can send it to the matching setter.
     */
    enum class Envoy {
        OLD, NEW
    }

    /**
     * Request code for SerialNumberActivity; onActivityResult ignores results that carry any other
     * code.
     */
    private val SERIAL_NUMBER_ACTIVITY = 100

    // Serial number to be used of type new or old.
    var serialNumberType: Envoy? = null

    // View model of the class.
    lateinit var viewModel: EnvoyReplacementViewModel

    /**
     * Method set to inflate layout and set binding.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.envoy_replacement_fragment, container, false)
    }

    /**
     * Method is called immediately after onCreateView returns, on a non-null View.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets up the toolbar with the replace title, a back arrow that calls onBackPressed on the
        // activity, and a help icon.
        requireView().findViewById<EnToolbar>(R.id.tbLanneLix).apply {
            addHeaderTitles(getString(R.string.replace_envoy))

            setNavigationIcon(R.drawable.ic_back)

            setNavigationOnClickListener {
                activity?.onBackPressed()
            }

            // The help dialog receives its title and instruction list both as properties and in an
            // arguments bundle under "title" and "instruction_list". If fragmentManager is null,
            // tapping the icon does nothing.
            setOption_2(R.drawable.ic_help_dark, View.OnClickListener {
                fragmentManager?.let {
                    val title = getString(R.string.how_to_replace)
                    val list =
                        resources.getStringArray(R.array.how_to_replace_instruction).asList()
                    val helpDialog = HelpDialog()
                    helpDialog.title = title
                    helpDialog.instructionList = ArrayList(list)

                    val argument = Bundle().apply {
                        putString("title", title)
                        putStringArrayList("instruction_list", ArrayList(list))
                    }

                    helpDialog.arguments = argument
                    helpDialog.show(it, CustomDialog::class.java.simpleName)
                }
            })
        }

        // Old envoy row: index 0 (tap on field), 2 (scan icon) and 3 (clear icon). New envoy row
        // below uses 1, 4 and 5 for the same roles.
        requireView().findViewById<View>(R.id.oldEnvoy).apply {

            findViewById<ImageView>(R.id.ivScanAction).setOnClickListener(
                EnvoyReplacementClickListener(2, this@EnvoyReplacementFragment)
            )

            findViewById<CustomEditText>(R.id.etSerialNumber).apply {
                // The field takes no keyboard input and cannot gain focus, so a tap only launches
                // SerialNumberActivity. Its text is written only by the oldEnvoySerialNumber
                // observer.
                this.keyListener = null
                isFocusable = false

                setOnClickListener(
                    EnvoyReplacementClickListener(0, this@EnvoyReplacementFragment)
                )
            }

            findViewById<ImageView>(R.id.ivClear).setOnClickListener(
                EnvoyReplacementClickListener(3, this@EnvoyReplacementFragment)
            )
        }

        // Same wiring as the old row, with index 4 for scan, 1 for the field and 5 for clear, so
        // results are tagged Envoy.NEW.
        requireView().findViewById<View>(R.id.newEnvoy).apply {

            findViewById<ImageView>(R.id.ivScanAction).setOnClickListener(
                EnvoyReplacementClickListener(4, this@EnvoyReplacementFragment)
            )

            findViewById<CustomEditText>(R.id.etSerialNumber).apply {
                this.keyListener = null
                isFocusable = false
                setOnClickListener(
                    EnvoyReplacementClickListener(1, this@EnvoyReplacementFragment)
                )
            }

            findViewById<ImageView>(R.id.ivClear).setOnClickListener(
                EnvoyReplacementClickListener(5, this@EnvoyReplacementFragment)
            )
        }

        // Index 6 submits the request; the result arrives later through submitResponse.
        requireView().findViewById<AppCompatButton>(R.id.btSubmit).setOnClickListener(
            EnvoyReplacementClickListener(6, this)
        )
    }

    /**
     * Override method to perform initialization of all fragments and loaders.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Get envoy replacement view model.
        viewModel = ViewModelProvider(this).get(EnvoyReplacementViewModel::class.java)


        // Index 0 shows the shared progress dialog while loading holds a non-null message and
        // dismisses it when the value is null.
        viewModel.loading.observe(viewLifecycleOwner, EnvoyReplacementObserver(0, this))

        // Set Observable on error class.
        // This will get the type of exception and message to display.
        viewModel.error.observe(viewLifecycleOwner, androidx.lifecycle.Observer { error ->
            error?.let { showError(error) }
        })

        // Observer set on old envoy serial number.
        viewModel.oldEnvoySerialNumber.observe(viewLifecycleOwner, EnvoyReplacementObserver(1, this))

        // Observer set new envoy serial number.
        viewModel.newEnvoySerialNumber.observe(viewLifecycleOwner, EnvoyReplacementObserver(2, this))

        // Envoy replacement request submitted.
        viewModel.submitResponse.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            it?.also {
                // If the fragment has no context, the observer returns without a toast and without
                // leaving the screen.
                val message =
                    context?.getString(R.string.envoy_replacement_request_submitted_successfully)
                        ?: return@Observer
                showMessageToast(message)

                // Close screen as submit is complete.
                activity?.onBackPressed()
            }
        })
    }

    /**
     * Method to initiate the serial number scan.
     *
     * @param type Describes if its a manual or qr code scan.
     * @param serialNumber Present serial number if any.
     */
    fun startSerialNumberActivity(type: Int, serialNumber: String) {

        // input_type is 0 from a tap on the field and 1 from the scan icon. input is the row's
        // current text, or empty for a field tap. device_type is always ENVOY.
        startActivityForResult(

            Intent(context, SerialNumberActivity::class.java)
                .putExtra("input_type", type)
                .putExtra("input", serialNumber)
                .putExtra("device_type", DeviceType.ENVOY.value),

            SERIAL_NUMBER_ACTIVITY
        )

        Timber.i(
            EnvoyReplacementFragment::class.java.simpleName, "Scan init : $type"
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, results with no data, and results with another request code are
        // ignored, which leaves both serial numbers unchanged. If serialNumberType is still null,
        // the result is also dropped.
        if (requestCode == SERIAL_NUMBER_ACTIVITY && resultCode == Activity.RESULT_OK && data != null) {

            // If the extra is missing, serialNumberModel is null, so null is passed to the setter.
            val serialNumberModel = data.getParcelableExtra<SerialNumber>("serial_number")

            // Update serialnumber to viewmodel.
            // Based on the type of button select by user.
            serialNumberType?.let {
                when (it) {
                    Envoy.OLD -> viewModel.setOldSerialNumber(serialNumberModel?.serialNumber)
                    Envoy.NEW -> viewModel.setNewSerialNumber(serialNumberModel?.serialNumber)
                }
            }
        }
    }

    /**
     * Method to display appropriate error to the user.
     *
     * @param error All error captured.
     */
    private fun showError(error: Error) {

        // TOAST shows the message as a long toast. ALERT_DIALOG shows a non-cancelable dialog. Any
        // other value is ignored.
        when (error.show) {

            Error.SHOW.TOAST -> {
                showMessageToast(error.message)
            }

            Error.SHOW.ALERT_DIALOG -> {

                val errorDialogFragment =
                    ErrorDialogFragment().apply {
                        // ErrorType.ENVOY errors get the envoy_error title; every other type gets
                        // server_error.
                        mTitle =
                            if (error.type == ErrorType.ENVOY) this@EnvoyReplacementFragment.getString(R.string.envoy_error)
                            else
                                this@EnvoyReplacementFragment.getString(R.string.server_error)
                        mDescription = error.message
                        mPositiveButton = this@EnvoyReplacementFragment.getString(R.string.okay)
                    }

                val fragmentManager = activity?.supportFragmentManager

                try {
                    // executePendingTransactions makes the show commit at once instead of being
                    // queued. Any exception thrown while showing is logged rather than crashing.
                    if (!errorDialogFragment.isAdded) {
                        fragmentManager?.let {
                            errorDialogFragment.isCancelable = false
                            errorDialogFragment.show(it, "")
                        }
                        fragmentManager?.executePendingTransactions()
                    }
                } catch (e: Exception) {
                    Timber.e(e.localizedMessage)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Shows a long toast with the given message if the message is not empty.
     */
    private fun showMessageToast(message: String?) {
        context?.let {
            try {
                // A null or empty message shows nothing. Toast failures are printed and not
                // rethrown.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(it, message, Toast.LENGTH_LONG).show()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Method is called when envoy serial number has changes.
     */
    internal fun showReplaceInfoLayout() {

        // The info layout is visible only when both fields hold text. For example, an old serial
        // with an empty new field gives GONE, and filling the new field as well gives VISIBLE.
        // Both serial number observers call this after writing their field.
        requireView().findViewById<LinearLayout>(R.id.replaceInfoLayout).visibility =
            if (TextUtils.isEmpty(
                    requireView().findViewById<View>(R.id.newEnvoy).let { view ->
                        view.findViewById<CustomEditText>(R.id.etSerialNumber)
                    }.text
                )
            )
                View.GONE
            else {
                if (TextUtils.isEmpty(
                        requireView().findViewById<View>(R.id.oldEnvoy).let { view ->
                            view.findViewById<CustomEditText>(R.id.etSerialNumber)
                        }.text
                    )
                )
                    View.GONE
                else {
                    View.VISIBLE
                }
            }
    }

    /**
     * Connectivity changes have no effect on this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * target is typed Any and is cast to EnvoyReplacementFragment in each branch, so passing any
     * other type throws ClassCastException on click. An index outside 0–6 throws
     * NullPointerException.
     */
    class EnvoyReplacementClickListener(private val index: Int, private val target: Any) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            when (index) {
                // Tapping the old field starts a fresh entry with type 0 and an empty input.
                0 -> {
                    (target as EnvoyReplacementFragment).apply {

                        serialNumberType = EnvoyReplacementFragment.Envoy.OLD

                        startSerialNumberActivity(0, "")
                    }
                }
                1 -> {
                    (target as EnvoyReplacementFragment).apply {

                        serialNumberType = EnvoyReplacementFragment.Envoy.NEW

                        startSerialNumberActivity(0, "")
                    }
                }
                // The old row's scan icon uses type 1 and passes the field's current text, which
                // may be empty.
                2 -> {
                    (target as EnvoyReplacementFragment).apply {

                        serialNumberType = EnvoyReplacementFragment.Envoy.OLD

                        // Pass the current serial number along.
                        startSerialNumberActivity(
                            1, requireView().findViewById<View>(R.id.oldEnvoy)
                                .findViewById<CustomEditText>(R.id.etSerialNumber)
                                .text.toString()
                        )
                    }
                }
                3 -> {

                    (target as EnvoyReplacementFragment).apply {
                        // Setting null makes observer index 1 empty the field, hide the clear icon
                        // and hide the info layout.
                        viewModel.setOldSerialNumber(null)
                    }

                }
                4 -> {
                    (target as EnvoyReplacementFragment).apply {

                        serialNumberType = EnvoyReplacementFragment.Envoy.NEW

                        // Pass the current serial number along.
                        startSerialNumberActivity(
                            1, requireView().findViewById<View>(R.id.newEnvoy)
                                .findViewById<CustomEditText>(R.id.etSerialNumber)
                                .text.toString()
                        )
                    }
                }
                5 -> {

                    (target as EnvoyReplacementFragment).apply {
                        // Same as index 3 for the new row, through newEnvoySerialNumber.
                        viewModel.setNewSerialNumber(null)
                    }
                }
                6 -> {
                    (target as EnvoyReplacementFragment).apply {
                        // Submission is sent before the analytics event is logged, with an empty
                        // bundle. On success, the submitResponse observer shows a toast and closes
                        // the screen.
                        viewModel.submitEnvoyEnvoyReplacementRequest()

                        this.logEvent(
                            "replace_submit_button_clicked",
                            Bundle()
                        )
                    }
                }

                else -> throw NullPointerException()
            }
        }
    }
}
