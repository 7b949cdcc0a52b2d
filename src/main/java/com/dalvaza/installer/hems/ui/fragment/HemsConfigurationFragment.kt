/*
 * Shows a screen that takes an installer through HEMS gateway authorization and then activation
 * for one system. On view creation it reads the system from the arguments, asks the view model for
 * the authorization status, and observes LiveData for loading, network errors, unexpected errors,
 * authorization and activation. A granted authorization leads straight to an activation request. A
 * pending activation with no known code schedules a one-minute refresh on a main-thread handler;
 * that refresh is cleared on each new activation result, on a manual retry and when the view is
 * destroyed. Back reports completion through the callback only once activation is active.
 */
package com.dalvaza.installer.hems.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.HemsConfigLayoutBinding
import com.dalvaza.installer.hems.data.model.HemsActivationConfigDataGateway
import com.dalvaza.installer.hems.ui.viewmodel.HemsConfigurationViewModel
import com.dalvaza.installer.hems.util.HemsActivationState
import com.dalvaza.installer.hems.util.HemsAuthState
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import timber.log.Timber
import java.util.Locale

/**
 * Covers the deprecated calls used below, such as getParcelable with a key only and
 * Activity.onBackPressed.
 */
@Suppress("DEPRECATION")
class HemsConfigurationFragment : BaseFragment() {

    private lateinit var binding: HemsConfigLayoutBinding
    /**
     * Read only in onBackPressed, and called there only when the activation status is active.
     */
    private var onComplete: (() -> Unit)? = null
    /**
     * Filled from the arguments in onViewCreated; every request is wrapped in system?.let, so
     * while this is null no authorization or activation call is made.
     */
    private var system: EnSystem? = null
    private lateinit var viewModel: HemsConfigurationViewModel
    /**
     * Created on first use and bound to the main looper. It is shared by autoRefreshActivation,
     * which posts to it, and removeHandlerCallback, which empties it.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Registered as a property initializer so registration happens before the fragment starts, as
     * the Activity Result API requires. The callback ignores the result code and re-fetches
     * activation whenever the status is not yet active.
     */
    private val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Timber.d("HemsConfigurationFragment : startForResult callback called. activation state : ${viewModel.activationData.value?.status}")
            if (viewModel.activationData.value?.status?.lowercase(Locale.ROOT) != HemsActivationState.ACTIVE.status){
                system?.let { viewModel.getHemsActivationStatus(it) }
            }
        }

    companion object {
        fun newInstance(
            system: EnSystem?,
            onComplete: () -> Unit
        ) = HemsConfigurationFragment().apply {
            // The system is kept in the arguments, so a recreated screen reads it back in
            // onViewCreated. A callback cannot be kept there, so a recreated screen has none.
            arguments = Bundle().apply { putParcelable("EN_SYSTEM", system) }
            this.onComplete = onComplete
        }
    }

    override fun onBackPressed(): Boolean {
        Timber.i("onBackPressed : called")
        // Lower-casing with Locale.ROOT keeps the match against the enum's status string
        // independent of the device language.
        if (viewModel.activationData.value?.status?.lowercase(Locale.ROOT) == HemsActivationState.ACTIVE.status){
            Timber.i("invoking onComplete as status is Activated")
            onComplete?.invoke()
        }
        // Returns true whatever the status; only the callback depends on activation being active.
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HemsConfigLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Drops any pending auto refresh so it cannot fire after the view is gone.
        removeHandlerCallback()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment so it outlives configuration changes. It must exist before
        // initUI and the observers below, because they read it.
        viewModel = ViewModelProvider(this)[HemsConfigurationViewModel::class.java]
        initUI()
        // The authorization request is sent before the observers are attached. LiveData hands its
        // latest value to an observer when it attaches, so an early result is still shown.
        system = arguments?.getParcelable("EN_SYSTEM")
        system?.let {
            viewModel.getHemsAuthorizationStatus(system = it)
        }
        handleNetworkError()
        handleLoading()
        handleAuthorizationData()
        handleActivationData()
        handleClickEvents()
        handleUnexpectedError()
    }

    private fun handleUnexpectedError() {
        viewModel.unexpectedError.observe(viewLifecycleOwner) { error ->
            error?.let {
                hidePreviousDetails()
                // A non-numeric error string becomes a null error code.
                showUnexpectedErrorDialog(errorCode = error.toIntOrNull())
            }
        }
    }

    private fun handleClickEvents() {
        binding.btnBottom.setOnClickListener {
            // A null authorization value counts as not granted, so the button retries
            // authorization; once granted it retries activation, and once both are done it goes
            // back.
            if (viewModel.authorizationData.value?.status?.lowercase(Locale.ROOT) != HemsAuthState.GRANTED.status){
                system?.let { system ->
                    viewModel.getHemsAuthorizationStatus(system)
                }
            } else if (viewModel.activationData.value?.status?.lowercase(Locale.ROOT) != HemsActivationState.ACTIVE.status){
                // Clears the scheduled refresh so it does not send a second request soon after
                // this manual one.
                removeHandlerCallback()
                system?.let { system ->
                    viewModel.getHemsActivationStatus(system)
                }
            } else {
                activity?.onBackPressed()
            }
        }
    }

    private fun handleActivationData() {
        viewModel.activationData.observe(viewLifecycleOwner) { hemsActivationConfigData ->
            hidePreviousDetails()
            removeHandlerCallback()
            val error = getUnexpectedErrorMessage(hemsActivationConfigData)
            // A non-null message means code 911, a missing status, or a pending status with no
            // code. Statuses other than active, initiated and pending get no further handling.
            if (error.first != null){
                showUnexpectedErrorDialog(error.first, error.second)
                return@observe
            }
            when(hemsActivationConfigData.status?.lowercase(Locale.ROOT)){
                HemsActivationState.ACTIVE.status -> {
                    binding.tvActivationStatus.text = getString(R.string.active)
                    handleNotPendingActivation()
                }
                HemsActivationState.INITIATED.status -> {
                    binding.tvActivationStatus.text = getString(R.string.initiated)
                    handleNotPendingActivation()
                }
                HemsActivationState.PENDING.status -> {
                    binding.tvActivationStatus.text = getString(R.string.pending)
                    // Only the else branch schedules a refresh, so a pending result with 401, 912,
                    // 913 or 914 is not polled. For example, pending with code "920" shows the
                    // hint and asks again in 60 seconds.
                    when(hemsActivationConfigData.code){
                        "401" -> {
                            // Unauthorized access returned, retry initiate authorization
                            viewModel.resetJwtToken()
                            showUnexpectedErrorDialog(errorCode = 401)
                        }
                        "912" -> {
                            // assign micros to array
                            showErrorText()
                            binding.tvError.text = getString(R.string.not_all_micros_assigned_to_arrays)
                            showYellowBox(getString(R.string.go_to_array_builder), getString(R.string.not_all_micros_assigned_to_arrays_detailed))
                        }
                        "913" -> {
                            // HEMS Gateway not yet authorized
                            showErrorText()
                            binding.tvError.text = getString(R.string.hems_gateway_not_authorized)
                            showYellowBox("", getString(R.string.please_wait_for_hems_gateway_authorization))
                        }
                        "914" -> {
                            // invalid input parameters, list each failed detail
                            showErrorText()
                            binding.tvError.text = getString(R.string.invalid_input_params)
                            showYellowBox(getString(R.string.details), getString(R.string.invalid_input_params))
                            // Builds one "name: reason" entry per detail, joined by "<br>" with no
                            // trailing separator. Two details give "a: x<br>b: y", and a null list
                            // gives an empty string.
                            val details = StringBuilder()
                            hemsActivationConfigData.details?.let { list ->
                                list.forEachIndexed { index, error ->
                                    details.append(error.name +": "+ error.reason)
                                    if (index != list.lastIndex){
                                        details.append("<br>")
                                    }
                                }
                            }
                            handleInvalidParams(details.toString(), 914)
                        }
                        else -> {
                            showYellowBox("", getString(R.string.hems_gateway_activation_hint))
                            autoRefreshActivation()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the message and the code to show, or two nulls when the result can be handled
     * normally. Code 911 is checked first, so it wins even if the status is active. A pending
     * status with a null code gives ("try again later", null).
     */
    private fun getUnexpectedErrorMessage(hemsActivationConfigData: HemsActivationConfigDataGateway): Pair<String?, Int?> {
        return if (hemsActivationConfigData.code != null && hemsActivationConfigData.code == "911"){
            return Pair(getString(R.string.hems_associated_with_another_gateway_error), 911)
        }else if ( hemsActivationConfigData.status == null
                    || (HemsActivationState.PENDING.status == hemsActivationConfigData.status?.lowercase(Locale.ROOT)
                    && hemsActivationConfigData.code == null)) {
            Pair(getString(R.string.try_again_later), hemsActivationConfigData.code?.toIntOrNull())
        } else {
            Pair(null, null)
        }
    }

    private fun handleInvalidParams(details: String?, errorCode: Int?) {
        // The error code is passed through to the dialog together with the fixed title and close
        // button.
        DialogUtils.showErrorDialog(
            getString(R.string.invalid_input_parameter), details, null, getString(R.string.close), null, null,
            null, -1, -1, false, R.drawable.ic_error, 1, false, false, errorCode,
            activity?.supportFragmentManager
        )
    }

    private fun handleAuthorizationData() {
        viewModel.authorizationData.observe(viewLifecycleOwner) { hemsAuthConfigData ->
            hidePreviousDetails()
            // A missing status ends handling with the generic technical error dialog.
            if (hemsAuthConfigData.status == null) {
                showUnexpectedErrorDialog()
                return@observe
            }
            when(hemsAuthConfigData.status?.lowercase(Locale.ROOT)){
                HemsAuthState.GRANTED.status -> {
                    binding.tvAuthorizationStatus.text = getString(R.string.granted)
                    handleNotPendingAuthorization()
                    // A granted authorization immediately leads to an activation request.
                    system?.let { viewModel.getHemsActivationStatus(it) }
                }
                HemsAuthState.INITIATED.status -> {
                    binding.tvAuthorizationStatus.text = getString(R.string.initiated)
                    handleNotPendingAuthorization()
                    // For an initiated authorization the activation row is filled in locally as
                    // pending, and no activation request is sent.
                    handleDefaultActivationState()
                }
                HemsAuthState.PENDING.status -> {
                    binding.tvAuthorizationStatus.text = getString(R.string.pending)
                    // Pending codes other than 401, 904 and 905 show only the pending label, with
                    // no message.
                    when(hemsAuthConfigData.code){
                        "401" -> {
                            // Unauthorized access returned, retry initiate authorization
                            viewModel.resetJwtToken()
                            showUnexpectedErrorDialog(errorCode = 401)
                        }
                        "904" -> {
                            // Envoy site not in stage 3
                            showErrorText()
                            binding.tvError.text = getString(R.string.site_not_in_stage_three_or_above)
                        }
                        "905" -> {
                            // show IQ Gateway Not Updated
                            showErrorText()
                            binding.tvError.text = getString(R.string.iq_gateway_not_updated)
                            showYellowBox(getString(R.string.update), getString(R.string.please_update_iq_gateway))
                        }
                    }
                }
            }
        }
    }

    private fun handleDefaultActivationState() {
        // Only sets the labels and messages on screen; nothing is fetched here.
        binding.tvActivationStatus.text = getString(R.string.pending)
        showErrorText()
        binding.tvError.text = getString(R.string.hems_gateway_not_authorized)
        showYellowBox("", getString(R.string.please_wait_for_hems_gateway_authorization))
    }

    private fun handleNotPendingAuthorization() {
        // Shows the activation row once authorization has left the pending state; nothing later
        // hides it again.
        binding.tvActivationStatus.visibility = View.VISIBLE
        binding.tvActivation.visibility = View.VISIBLE
    }

    private fun handleNotPendingActivation() {
        // Also used for an initiated activation. The click handler still checks for the active
        // status, so in that case the button fetches activation again rather than going back.
        binding.btnBottom.text = getString(R.string._continue)
        showYellowBox("", getString(R.string.hems_config_is_completed))
    }

    private fun showErrorText() {
        binding.tvErrorIcon.visibility = View.VISIBLE
        binding.tvError.visibility = View.VISIBLE
    }

    private fun hidePreviousDetails() {
        binding.yellowBoxParent.visibility = View.GONE
        binding.tvErrorIcon.visibility = View.GONE
        binding.tvError.visibility = View.GONE
    }

    private fun handleLoading() {
        // A non-null message shows the progress dialog with that text, and null hides it.
        viewModel.loading.observe(viewLifecycleOwner) { progressMessage ->
            DialogUtils.showDialog(activity, progressMessage != null, progressMessage, true)
        }
    }

    private fun handleNetworkError() {
        // The emitted string becomes the dialog title. startArrayBuilderActivity also posts here
        // when the device is offline.
        viewModel.networkError.observe(viewLifecycleOwner) { error ->
            error?.let {
                DialogUtils.showErrorDialog(
                    title = it,
                    message = getString(R.string.please_connect_to_internet),
                    positiveButtonText = getString(R.string.ok),
                    buttonCount = 1,
                    fragmentManager = activity?.supportFragmentManager,
                )
            }
        }
    }

    private fun initUI() {
        binding.tbHemsConfig.addHeaderTitles(getString(R.string.hems_gateway_configuration))
        binding.tbHemsConfig.setNavigationOnClickListener {
               activity?.onBackPressed()
        }
        binding.yellowBox.tvTitle.visibility = View.GONE
        // OR-ing in the underline flag keeps the flags the link already has.
        binding.yellowBox.tvLink.paintFlags = binding.yellowBox.tvLink.paintFlags or android.graphics.Paint.UNDERLINE_TEXT_FLAG
    }

    private fun showUnexpectedErrorDialog(
        description: String? = null,
        errorCode: Int? = null
    ) {
        // With no description given, the generic try-again text is shown; the code is passed
        // through unchanged.
        DialogUtils.showErrorDialog(
            getString(R.string.technical_error),
            description ?: getString(R.string.please_try_again_after_sometime), null, getString(R.string.ok),
            null, null, null, -1, -1, false, R.drawable.ic_error, 1, false, false, errorCode,
            activity?.supportFragmentManager
        )
    }

    private fun showYellowBox(link: String, details: String) {
        binding.yellowBoxParent.visibility = View.VISIBLE
        binding.yellowBox.apply {
            tvLink.text = link
            tvSubTitle.text = details
            // A blank link text hides the link.
            tvLink.visibility = if (link.isBlank()) View.GONE else View.VISIBLE
            // The listener is replaced on every call, so only the latest link text decides the
            // action. Any text other than the three resources does nothing.
            tvLink.setOnClickListener {
                when (link){
                    getString(R.string.update) -> {
                        (activity as MainActivity).addFragment(SelroBexFragment.newInstance(system, false, null), true, true)
                    }
                    getString(R.string.go_to_array_builder) -> {
                        startArrayBuilderActivity()
                    }
                    getString(R.string.details) -> {
                        // This link shows the response's message, not the list that was built from
                        // its details.
                        handleInvalidParams(viewModel.activationData.value?.message, 914)
                    }
                }
            }
        }
    }

    private fun startArrayBuilderActivity() {
        // Offline is reported through networkError, so the usual network dialog appears. A missing
        // activity or system returns without any message.
        if (!NetworkUtility.isDeviceOnLine(context)) {
            viewModel.networkError.value = getString(R.string.no_internet)
            return
        }
        val activity = activity ?: return
        system?.let {
            val intent = Intent(activity, ArrayBuilderActivity::class.java)
            intent.putExtra("MICROINVERTERS", true)
            intent.putExtra("SYSTEM", it)
            // The result comes back to startForResult, which re-checks activation.
            startForResult.launch(intent)
        }
    }

    private fun autoRefreshActivation() {
        Timber.i ("autoRefreshActivation called, scheduled handler")
        // At most one refresh is pending on this path, because each activation result clears the
        // handler before this is posted. The status is checked again when the refresh fires, 60 *
        // 1000 = 60000 ms later.
        handler.postDelayed({
            if (viewModel.activationData.value?.status?.lowercase(Locale.ROOT) != HemsActivationState.ACTIVE.status) {
                system?.let { viewModel.getHemsActivationStatus(it, false) }
            }
        }, 60 * 1000)
    }

    private fun removeHandlerCallback() {
        // A null token removes every callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null)
    }
}
