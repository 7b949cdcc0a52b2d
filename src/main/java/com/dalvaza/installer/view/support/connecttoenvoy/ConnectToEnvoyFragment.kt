package com.dalvaza.installer.view.support.connecttoenvoy

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.SupportViewModel
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

/**
 * Support > Connect to envoy: finds the system of a typed site id or envoy serial number
 * (api/v4/connect_to_envoy, with system access) through SupportViewModel and opens its status
 * screen.
 */
class ConnectToEnvoyFragment : BaseFragment() {

    private lateinit var viewModel: SupportViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_system_access, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar()

        viewModel = ViewModelProvider(this).get(SupportViewModel::class.java)
        requireView().findViewById<AppCompatEditText>(R.id.etEnvoyDetails)
            .setOnEditorActionListener { textView, actionId, event ->
                onSearchAction(this, textView, actionId, event)
            }
        requireView().findViewById<Button>(R.id.btnSubmit).setOnClickListener { search() }

        // A non-null message shows the progress dialog with that text; null hides it.
        viewModel.loading.observe(viewLifecycleOwner) { message ->
            DialogUtils.showDialog(activity, message != null, message)
        }
        viewModel.connectToEnvoyResponse.observe(viewLifecycleOwner) { system ->
            onSystemsLoaded(this, viewModel, system)
        }
        // 401: the user has no access to that system.
        viewModel.connectToEnvoyError.observe(viewLifecycleOwner) { unauthorized ->
            if (unauthorized == true) {
                showErrorAlert(getString(R.string.err_authentication))
            }
        }
        viewModel.networkError.observe(viewLifecycleOwner) { message ->
            message?.let { showErrorAlert(it) }
        }
    }

    private fun search() {
        val query = requireView().findViewById<AppCompatEditText>(R.id.etEnvoyDetails).text
            ?.toString()?.trim().orEmpty()
        if (query.isEmpty()) {
            Utility.showToast(context, getString(R.string.please_provice_valid_input))
        } else {
            Utility.hideKeyboard(view)
            viewModel.connectToEnvoy(query)
        }
    }

    private fun updateNavigationBar() {
        requireView().findViewById<EnToolbar>(R.id.tbSystemAccess).apply {
            addHeaderTitles(context.getString(R.string.connect_to_envoy))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    private fun showErrorAlert(message: String) {
        val dialog = ErrorDialogFragment()
        dialog.mErrorIcon = R.drawable.ic_error
        dialog.mTitle = getString(R.string.error)
        dialog.mDescription = message
        dialog.mPositiveButton = getString(R.string.ok)
        dialog.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
            override fun onPositiveButtonClicked() {
                dialog.dismiss()
            }
        }
        DialogUtils.launchDialog(dialog, activity?.supportFragmentManager,
            ConnectToEnvoyFragment::class.java.simpleName)
    }

    companion object {
        fun newInstance(): ConnectToEnvoyFragment {
            return ConnectToEnvoyFragment()
        }

        /** The keyboard's search (or enter) key starts the search. */
        @JvmStatic
        fun onSearchAction(
            fragment: ConnectToEnvoyFragment, textView: TextView?, actionId: Int, event: KeyEvent?
        ): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                event?.keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                fragment.search()
                return true
            }
            return false
        }

        /** Opens the found system's status screen. */
        @JvmStatic
        fun onSystemsLoaded(fragment: ConnectToEnvoyFragment, viewModel: SupportViewModel, system: EnSystem?) {
            if (system == null) return
            (fragment.activity as? MainActivity)?.addFragment(
                SystemStatusFragment.newInstance(system.systemId, system), true, true
            )
        }
    }
}
