package com.dalvaza.installer.view.systems.selrobex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ConnectionRibbonView
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import timber.log.Timber
import app.selrobex.listeners.EnvoyDiagnosticObserver
import app.selrobex.listeners.EnvoyDiagnosticClickListener

/**
 * Class for Diagnostic Fragment
 */
class EnvoyDiagnosticFragment : EnvoyBaseFragment() {

    /**
     * Set only through newInstance and not saved in arguments, so after the fragment is recreated
     * it is null and updateSystemData is skipped.
     */
    internal var system: EnSystem? = null
    private lateinit var viewModel: EnvoyDiagnosticViewModel

    companion object {

        /**
         * Method to create new instance of EnvoyDiagnosticFragment
         *
         * */
        fun newInstance(system: EnSystem): EnvoyDiagnosticFragment {

            // The system goes into a field rather than the arguments Bundle, so it is lost if the
            // system recreates the fragment.
            return EnvoyDiagnosticFragment().apply {
                this.system = system
            }
        }

        /**
         * Method to show loader while fetching data from Envoy
         *
         * @param fragment current instance of fragment
         * @param message loading message, dialog is shown while it is not null
         * */
        @JvmStatic
        fun showLoadingDialog(fragment: EnvoyDiagnosticFragment, message: String?) {
            // A null message hides the loader and a non-null one shows it with that text, so
            // callers clear it by publishing null.
            DialogUtils.showDialog(fragment.activity, message != null, message)
        }

        /**
         * Method called while error message is published
         *
         * @param fragment current instance of fragment
         * @param it error from api call
         * */
        @JvmStatic
        fun onErrorMessageChanged(fragment: EnvoyDiagnosticFragment, it: String?) {
            // A null error is skipped, so publishing null clears the error without showing a
            // dialog.
            it?.let { error ->
                fragment.requireView()
                        .findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
                        .updateStatus(false)
                // Any published error also marks the ribbon as disconnected before the dialog
                // opens.
                val dialog = ErrorDialogFragment().apply {
                    mTitle = fragment.getString(R.string.envoy_error)
                    mDescription = error
                    mPositiveButton = fragment.getString(R.string.ok)
                    mPositiveButtonColor = R.color.dusty_orange
                }
                // If the activity is gone the fragment manager is null, and what happens then is
                // left to launchDialog.
                DialogUtils.launchDialog(dialog, fragment.activity?.supportFragmentManager, "")
                // Timber treats the first argument as the format string, so "Api error $it" is
                // only a format argument and is not printed.
                Timber.i("EnvoyDiagnosticFragment", "Api error $it")
            }
        }

        /**
         * Method called while status of connection is published
         *
         * @param fragment current instance of fragment
         * @param it flag, true if connected else false
         * */
        @JvmStatic
        fun onPhoneEnvoyConnectedChanged(fragment: EnvoyDiagnosticFragment, it: Boolean?) {
            Timber.i("isPhoneEnvoyConnected : $it")
            // A null status counts as disconnected, because only an exact true marks the ribbon
            // connected.
            fragment.requireView()
                    .findViewById<ConnectionRibbonView>(R.id.connectionRibbonView)
                    .updateStatus(it == true)
        }

        /**
         * Method called on click of ping
         * Validates input text and open EnvoyDiagnosticResultsFragment
         *
         * @param fragment current instance of fragment
         * @param view clicked view
         * */
        @JvmStatic
        fun onPingClick(fragment: EnvoyDiagnosticFragment, view: View) {
            // The text is read when the button is clicked, so the value passed on is whatever is
            // typed at that moment.
            val inputIp = fragment.requireView().findViewById<AppCompatEditText>(R.id.editTextIP).text
            // Only empty input is rejected; the text is not checked as an IP or URL, so any
            // non-empty text is passed on as typed.
            if (inputIp.isNullOrEmpty()) {
                val dialog = ErrorDialogFragment().apply {
                    mDescription = fragment.getString(R.string.enter_ip_url)
                    mPositiveButton = fragment.getString(R.string.ok)
                }
                // Nothing is navigated on empty input; the user only sees the error dialog.
                DialogUtils.launchDialog(dialog, fragment.activity?.supportFragmentManager, "")
            } else if (fragment.activity is MainActivity) {
                (fragment.activity as MainActivity).addFragment(
                        EnvoyDiagnosticResultsFragment.newInstance(1, inputIp.toString()),
                        true, true)
            }
        }

        /**
         * Method called on click of network route check which open EnvoyDiagnosticResultsFragment
         *
         * @param fragment current instance of fragment
         * @param view clicked view
         * */
        @JvmStatic
        fun onNetworkRouteCheckClick(fragment: EnvoyDiagnosticFragment, view: View) {
            // Mode 3 opens the route check with no address; nothing happens unless the host is
            // MainActivity.
            if (fragment.activity is MainActivity) {
                (fragment.activity as MainActivity).addFragment(
                        EnvoyDiagnosticResultsFragment.newInstance(3, null),
                        true, true)
            }
        }

        /**
         * Method called on click of network connect check which open EnvoyDiagnosticResultsFragment
         *
         * @param fragment current instance of fragment
         * @param view clicked view
         * */
        @JvmStatic
        fun onNetworkConnectCheckClick(fragment: EnvoyDiagnosticFragment, view: View) {
            // Mode 2 opens the connectivity check with no address; mode 1 is used for ping.
            if (fragment.activity is MainActivity) {
                (fragment.activity as MainActivity).addFragment(
                        EnvoyDiagnosticResultsFragment.newInstance(2, null),
                        true, true)
            }
        }

        /**
         * Listener for toolbar navigation. Triggered on click on back arrow
         *
         * @param fragment current instance of fragment
         * @param view current view
         */
        @JvmStatic
        fun onNavigationBackClick(fragment: EnvoyDiagnosticFragment, view: View) {
            fragment.activity?.onBackPressed()
        }
    }

    /**
     * Method to initialize view model
     * Fetch connection status
     *
     * @param savedInstanceState current instance state
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The tag is used as the format string, so only "EnvoyDiagnosticFragment" is logged.
        Timber.i("EnvoyDiagnosticFragment", "Screen started")
        // Initialize the ViewModel
        viewModel = ViewModelProvider(this).get(EnvoyDiagnosticViewModel::class.java)
        // Null when the fragment was recreated, since system is not restored from saved state.
        system?.let {
            viewModel.updateSystemData(it)
        }
        // Observe the LiveData
        viewModel.loading.observe(viewLifecycleOwner, EnvoyDiagnosticObserver(this, 0))
        // Both observers are registered before fetchEnvoyConnectionStatus runs, so the loader and
        // any error from that first fetch reach the screen.
        viewModel.mErrorMessage.observe(viewLifecycleOwner, EnvoyDiagnosticObserver(this, 1))

        // Fetch Envoy Connection Status
        viewModel.fetchEnvoyConnectionStatus()

        // Registered after the fetch starts, but LiveData delivers the latest value to a new
        // observer, so an early result is not lost.
        viewModel.isPhoneEnvoyConnected().observe(viewLifecycleOwner, EnvoyDiagnosticObserver(this, 2))
    }

    /**
     * Method to fetch connection status again on connectivity change
     *
     * @param isConnected flag to identify connection status
     * @param tag network callback state
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Every connectivity change starts a new fetch, whatever isConnected says, so the ribbon
        // follows the current network.
        viewModel.fetchEnvoyConnectionStatus()
    }

    /**
     * Method to inflate layout for EnvoyDiagnosticFragment
     *
     * @param inflater layout inflater
     * @param container view group
     * @param savedInstanceState current instance state
     * @return inflated view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_diagnostic, container, false)
    }

    /**
     * Listeners for views
     *
     * @param view View from onCreateView()
     * @param savedInstanceState  current instance state
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This needs requireView, so it only works from onViewCreated or later, never from
        // onCreateView.
        updateNavigationBar()
        requireView().findViewById<Button>(R.id.btnPing).setOnClickListener(EnvoyDiagnosticClickListener(this, 0))
        requireView().findViewById<Button>(R.id.btnNWConnectivityCheck).setOnClickListener(EnvoyDiagnosticClickListener(this, 1))
        requireView().findViewById<Button>(R.id.btnCheckNWRoute).setOnClickListener(EnvoyDiagnosticClickListener(this, 2))
    }

    /**
     * Method to set icons and titles for custom toolbar and listens on navigation item clicked
     */
    private fun updateNavigationBar() {
        requireView().findViewById<EnToolbar>(R.id.tbDiagnostic).apply {
            addHeaderTitles(context.getString(R.string.diagnostic_tools))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener(EnvoyDiagnosticClickListener(this@EnvoyDiagnosticFragment, 3))
        }
    }
}
