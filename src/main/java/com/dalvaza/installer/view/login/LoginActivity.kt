/*
 * Runs the login screen: it checks the email and password fields, saves or clears remembered
 * credentials, and passes the trimmed email and the password to LoginViewModel.login. The view
 * model's LiveData streams are observed through LoginObserver, and results come back into the
 * public on* callbacks, which show dialogs, toasts, inline field errors or the next screen.
 * Tapping the version label several times, or long-pressing it after a tap, opens a hidden sheet
 * for choosing the backend environment. Choosing one resets the API client helpers and saves the
 * choice in PreferencesManager.
 */
package com.dalvaza.installer.view.login

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ActivityLoginBinding
import com.dalvaza.installer.model.local.preference.LoginPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.local.preference.ProfilePrefManager
import com.dalvaza.installer.model.remote.EntrezAuthApiClientHelper
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.HomeOwnerUserDialog
import com.dalvaza.installer.view.forgotpassword.ForgotPasswordActivity
import com.dalvaza.installer.view.postloginsetup.GeneralSetupActivity
import com.google.android.material.textfield.TextInputLayout
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber
import login.LoginObserver
import login.LoginClickHandler

@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity(), BottomOptionsSheet.BottomOptionsSelected<BottomOptionsSheet.OptionItem> {

    /**
     * When true, onCreate switches the saved environment to QA2 before the form defaults are
     * restored.
     */
    private var isDevOrRndMode = false
    private lateinit var binding: ActivityLoginBinding
    private var loginViewModel: LoginViewModel? = null
    /**
     * Counts taps on the version label since the last reset. A delayed task puts it back to zero
     * five seconds after the first tap of a burst.
     */
    private var devModeTry = 0

    companion object {
        private const val FORGOT_PASSWORD_REQUEST_CODE = 1

        /** The version label's long press, as LoginLongClickHandler's kind 0 calls it. */
        @JvmStatic
        fun onVersionLongClick(activity: LoginActivity, view: View): Boolean = activity.onVersionLongClick(view)
    }

    private val DEV_MODE_TRESHOULD = 5

    /**
     * The clicked view is not used; every check happens in validateLogin.
     */
    private fun onLoginClick(loginPreferencesManager: LoginPreferencesManager?, view: View) {
        validateLogin(loginPreferencesManager)
    }

    /**
     * The flag is written to preferences straight away, so validateLogin reads the current
     * checkbox state when it decides whether to keep or blank the stored credentials. The
     * analytics value is inverted against the boolean: 0 means enabled and 1 means disabled.
     */
    private fun onRememberMeChanged(loginPreferencesManager: LoginPreferencesManager?, compoundButton: CompoundButton, b: Boolean) {
        loginPreferencesManager?.shouldRememberUser = b
        val bundle = Bundle()
        when (b) {
            true -> {
                bundle.putInt("remember_me", 0)
                Timber.i("Remember me enabled")
            }

            else -> {
                bundle.putInt("remember_me", 1)
                Timber.i("Remember me disabled")
            }
        }
        AnalyticsUtil.getInstance().logEvent(
            applicationContext,
            "login",
            bundle
        )
    }

    /**
     * A null message is ignored. Any other message appears only as the general error line under
     * the form, with no field highlighted.
     */
    fun onLoginFailed(errorMsg: String?) {
        errorMsg?.let {
            showError(200, errorMsg)
            Timber.i("LoginActivity", "Login failed")
        }
    }

    /**
     * The email is read before logout and nullify run, so the dialog gets the value that was
     * stored when the home owner was detected. nullify runs only when logout returns true, and no
     * dialog appears if the email was null.
     */
    fun onHomeOwnerDetected(detected: Boolean?) {
        detected?.let {
            if (detected) {
                Timber.i(this.javaClass.simpleName, "Home owner user")
                val userEmail = PreferencesManager.getInstance(this)?.userEmail
                val clear = PreferencesManager.getInstance(applicationContext)?.logout(this)
                ProfilePrefManager.clear()
                if (clear == true) {
                    PreferencesManager.getInstance(this)?.nullify()
                }
                val dialogFragment =
                    userEmail?.let { HomeOwnerUserDialog.newInstance(it) }
                dialogFragment?.show(supportFragmentManager, "home owner user")
            }
        }
    }

    fun onPasswordExpired(password: Boolean?) {
        password?.let {
            if (password) {
                DialogUtils.showPasswordExpiredDialog(layoutInflater, this, this, false)
            }
        }
    }

    /**
     * The OK button posts null back to hasItkAccessError, which clears the stored value. This
     * method never opens the dialog for a null or empty message.
     */
    fun onItkAccessError(errorMessage: String?) {
        if (!errorMessage.isNullOrEmpty()) {
            DialogUtils.showErrorDialog(
                null, errorMessage, getString(R.string.ok), null, 2,
                object : ErrorDialogFragment.PositiveClickListener {
                    override fun onPositiveButtonClicked() {
                        loginViewModel?.hasItkAccessError?.postValue(null)
                    }
                }, null, supportFragmentManager, this
            )
        }
    }

    /**
     * The request code is matched again in onActivityResult when the forgot-password screen
     * returns.
     */
    fun onForgotPasswordClicked(view: View) {
        AnalyticsUtil.getInstance()
            .logEvent(this, "forgot_password", null)
        startActivityForResult(
            Intent(
                this,
                ForgotPasswordActivity::class.java
            ), FORGOT_PASSWORD_REQUEST_CODE
        )
        overridePendingTransition(R.anim.slide_up, R.anim.scale_down)
    }

    private fun resetDevModeTry() {
        devModeTry = 0
    }

    /**
     * The sheet opens on the tap that finds the counter already at the threshold. Starting from 0:
     * tap 1 schedules the reset and moves the count to 1, taps 2 to 5 raise it to 5, and tap 6
     * opens the sheet and moves it to 6. A seventh tap does nothing, because the counter has gone
     * past 5. All of this must happen within five seconds of the first tap.
     */
    fun onVersionClick(view: View) {
        if (devModeTry == DEV_MODE_TRESHOULD) {
            showEnvironmentSwitchBottomSheet()
        }
        if (devModeTry == 0)
            Handler().postDelayed({ resetDevModeTry() }, 5000)
        devModeTry++
    }

    /**
     * A long press opens the sheet only after at least one tap in the current burst. It always
     * consumes the event, so no click follows.
     */
    private fun onVersionLongClick(view: View): Boolean {
        if (devModeTry > 0) {
            showEnvironmentSwitchBottomSheet()
        }
        return true
    }

    /**
     * A null value leaves the progress dialog as it is.
     */
    fun onLoadingChanged(isLoading: Boolean?) {
        isLoading?.let {
            when (isLoading) {
                true -> {
                    DialogUtils.showDialog(this, true)
                }

                else -> {
                    DialogUtils.showDialog(this, false)
                }
            }
        }
    }

    /**
     * The server's text becomes the dialog description, and only a negative OK button is set.
     */
    fun onServerError(errorText: String?) {
        errorText?.let {
            val errorDialog = ErrorDialogFragment()
            errorDialog.mTitle = getString(R.string.server_error)
            errorDialog.mDescription = errorText
            errorDialog.mNegativeButton = getString(R.string.ok)
            errorDialog.mPositiveButtonColor = R.color.dusty_orange
            if (!errorDialog.isAdded) {
                errorDialog.show(supportFragmentManager, "")
            }
            Timber.i("LoginActivity", "Login failed")
        }
    }

    fun onToastMessage(toastMessage: String?) {
        toastMessage?.let {
            Utility.showSingleToast(this, toastMessage)
        }
    }

    /**
     * finish removes the login screen, so Back from the setup screen does not return to it.
     */
    fun onLoginSuccess(loginSuccess: Boolean?) {
        loginSuccess?.let {
            if (loginSuccess) {
                Timber.i(this.javaClass.simpleName, "Login success")
                startActivity(Intent(this, GeneralSetupActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Connectivity changes are deliberately ignored on this screen.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The form is reset only when the forgot-password screen returns data with CLEAR_ERROR set
        // to true. showError(null, null) hides every inline error and shows nothing new.
        if (requestCode == FORGOT_PASSWORD_REQUEST_CODE && data != null) {
            if (data.getBooleanExtra("CLEAR_ERROR", false)) {
                showError(null, null)
            }
        }
    }


    /**
     * The view model must exist before any observer is attached. setUpDefaults runs before the
     * checkbox listener is set, so restoring the checkbox state does not write preferences again
     * or log an analytics event.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Timber.i("LoginActivity", "Login activity started")
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        val loginPreferencesManager = LoginPreferencesManager.getInstance(applicationContext)
        if (isDevOrRndMode) {
            setDalvazaEnvironment(Constants.Env.QA2)
        }
        setUpDefaults(loginPreferencesManager)

        findViewById<View>(R.id.btLogin).setOnClickListener {
            onLoginClick(loginPreferencesManager, it)
        }

        findViewById<CheckBox>(R.id.cbRememberMe).setOnCheckedChangeListener { compoundButton, isChecked ->
            onRememberMeChanged(loginPreferencesManager, compoundButton, isChecked)
        }

        // Every observer is bound to this activity's lifecycle. The number given to each
        // LoginObserver selects which callback it forwards to.
        loginViewModel?.isLoading?.observe(this, LoginObserver(this, 0))
        loginViewModel?.mErrorMessage?.observe(this, LoginObserver(this, 4))
        loginViewModel?.networkError?.observe(this, LoginObserver(this, 7))
        loginViewModel?.apiCallStatus?.observe(this, LoginObserver(this, 3))
        loginViewModel?.loginError?.observe(this, LoginObserver(this, 2))
        loginViewModel?.isConsumer?.observe(this, LoginObserver(this, 6))
        loginViewModel?.passwordExpired?.observe(this, LoginObserver(this, 5))
        loginViewModel?.hasItkAccessError?.observe(this, LoginObserver(this, 1))

        findViewById<View>(R.id.tvForgotPassword).setOnClickListener(LoginClickHandler(this, 0))
        val textViewAppVersion = findViewById<TextView>(R.id.tvAppVersion)
        textViewAppVersion.setOnClickListener(LoginClickHandler(this, 1))
        textViewAppVersion.setOnLongClickListener { onVersionLongClick(it) }
        // Returning false from onCreateActionMode stops the text-selection action mode from
        // starting. As a result, no cut, copy or paste menu appears for the password field.
        binding.etPassword.customSelectionActionModeCallback =
            object : ActionMode.Callback {
                override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    return false
                }

                override fun onActionItemClicked(
                    mode: ActionMode?,
                    item: MenuItem?
                ): Boolean {
                    return false
                }

                override fun onCreateActionMode(
                    mode: ActionMode?,
                    menu: Menu?
                ): Boolean {
                    return false
                }

                override fun onDestroyActionMode(mode: ActionMode?) {

                }
            }
        AnalyticsUtil.getInstance().setCurrentScreen(this, "login")

    }

    /**
     * The label is rebuilt on every resume, so it matches an environment that was changed while
     * the screen was away.
     */
    override fun onResume() {
        super.onResume()
        setAppVersion()
    }

    /**
     * Production shows no suffix, and any other environment appends its enum text, for example the
     * version text followed by QA4. If no environment is saved, toString on the nullable value
     * yields the text null.
     */
    private fun setAppVersion() {
        val currentSavedEnvironment: Constants.Environment? =
            PreferencesManager.getInstance(this)?.environment
        val environment = if (currentSavedEnvironment == Constants.Environment.PRODUCTION) {
            ""
        } else {
            currentSavedEnvironment.toString()
        }

        val appVersion = getString(R.string.version_part) + "3.34.3(10) " + environment
        findViewById<TextView>(R.id.tvAppVersion).text = appVersion
    }


    /**
     * The four API client helpers are reset even when no option arrives. valueOf needs the option
     * string to match an Environment constant name exactly, or it throws IllegalArgumentException.
     * The label is refreshed immediately so the new environment shows without waiting for
     * onResume.
     */
    override fun onBottomOptionsSelected(
        requestType: Int,
        envOption: BottomOptionsSheet.OptionItem?,
        position: Int
    ) {
        OAuthApiClientHelper.reset()
        OAuth2ApiClientHelper.reset()
        OAuth2ApiClientKtxHelper.reset()
        EntrezAuthApiClientHelper.reset()
        envOption?.let { item ->
            item.option?.let { option ->
                val env = Constants.Environment.valueOf(option)
                PreferencesManager.getInstance(this)?.setEnvironment(env)
                setAppVersion()
                val bundle = Bundle()
                bundle.putString("environment", option)
                Utility.showToast(this, getString(R.string.dev_mode_developer_preferences_updated))
                Timber.i("$option mode enabled")
                logEvent("environment_selection", bundle)
            }
        }
    }

    /**
     * Performs the same reset and save as a sheet selection, but without a toast, label update or
     * analytics event. The string is passed through toUpCase before valueOf, which throws if no
     * constant has that name.
     */
    private fun setDalvazaEnvironment(env: String) {
        OAuthApiClientHelper.reset()
        OAuth2ApiClientHelper.reset()
        OAuth2ApiClientKtxHelper.reset()
        EntrezAuthApiClientHelper.reset()
        val environment = Constants.Environment.valueOf(
            env.toUpCase()
        )
        PreferencesManager.getInstance(this)?.setEnvironment(environment)
        val bundle = Bundle()
        bundle.putString("environment", env)
        Timber.i("$env mode enabled")
    }

    /**
     * The fields are filled only when remember-me is on, so the checkbox is only ever set to true
     * here.
     */
    private fun setUpDefaults(loginPreferencesManager: LoginPreferencesManager?) {
        if (loginPreferencesManager != null) {
            if (loginPreferencesManager.shouldRememberUser) {
                binding.etEmail.setText(loginPreferencesManager.loginUserEmail)
                binding.etPassword.setText(loginPreferencesManager.loginUserPassword)
                binding.cbRememberMe.isChecked = loginPreferencesManager.shouldRememberUser
            }
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    fun getLoginViewModel(): LoginViewModel? {
        return loginViewModel
    }

    /**
     * The current saved environment is marked as selected in the sheet, or nothing is marked if
     * none is stored. The five options always appear in the order built below, and the selection
     * returns through onBottomOptionsSelected.
     */
    private fun showEnvironmentSwitchBottomSheet() {
        var mSelectedOption: BottomOptionsSheet.OptionItem? = null
        val currentSavedEnvironment: Constants.Environment? =
            PreferencesManager.getInstance(this)?.environment
        currentSavedEnvironment?.let {
            mSelectedOption = BottomOptionsSheet.OptionItem(
                currentSavedEnvironment.toString(),
                currentSavedEnvironment.toString()
            )
        }

        val title = getString(R.string.connection_to_enlighten)

        val optionsList = ArrayList<BottomOptionsSheet.OptionItem>()
        optionsList.add(
            BottomOptionsSheet.OptionItem(
                Constants.Environment.QA2.toString(),
                Constants.Environment.QA2.toString()
            )
        )
        optionsList.add(
            BottomOptionsSheet.OptionItem(
                Constants.Environment.QA4.toString(),
                Constants.Environment.QA4.toString()
            )
        )
        optionsList.add(
            BottomOptionsSheet.OptionItem(
                Constants.Environment.PRODUCTION.toString(),
                Constants.Environment.PRODUCTION.toString()
            )
        )
        optionsList.add(
            BottomOptionsSheet.OptionItem(
                Constants.Environment.PREPROD.toString(),
                Constants.Environment.PREPROD.toString()
            )
        )
        optionsList.add(
            BottomOptionsSheet.OptionItem(
                Constants.Environment.REL.toString(),
                Constants.Environment.REL.toString()
            )
        )
        DialogUtils.showBottomSheet(
            supportFragmentManager, title, mSelectedOption,
            optionsList, 38, this, null, null, true
        )
    }


    /**
     * Every call first clears both fields' error state, backgrounds, hint styles and end icons,
     * then styles only the field named by type. Any type outside the handled codes, including
     * null, leaves the form fully cleared.
     */
    private fun showError(type: Int?, error: String?) {
        findViewById<TextInputLayout>(R.id.tilEmail).error = null
        findViewById<TextInputLayout>(R.id.tilPassword).error = null
        findViewById<TextView>(R.id.tvError).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.tilEmail).background =
            ContextCompat.getDrawable(applicationContext, R.drawable.selector_login_edit_text)
        findViewById<TextInputLayout>(R.id.tilPassword).background =
            ContextCompat.getDrawable(applicationContext, R.drawable.selector_login_edit_text)
        findViewById<TextInputLayout>(R.id.tilEmail).setHintTextAppearance(R.style.style_normal)
        findViewById<TextInputLayout>(R.id.tilPassword).setHintTextAppearance(R.style.style_normal)
        findViewById<EditText>(R.id.etPassword).setHintTextColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.black_38
            )
        )
        // The same error icon is reused for either field. The WithIntrinsicBounds call places it
        // at the field's end using the icon's own size.
        val drawable: Drawable? =
            ContextCompat.getDrawable(applicationContext, R.drawable.ic_error_info)
        findViewById<EditText>(R.id.etEmail).setCompoundDrawables(null, null, null, null)
        findViewById<EditText>(R.id.etPassword).setCompoundDrawables(null, null, null, null)
        // 201: email field error, 202: password field error, 200: general error text only
        when (type) {
            201 -> {
                findViewById<TextInputLayout>(R.id.tilEmail).background =
                    ContextCompat.getDrawable(applicationContext, R.drawable.shape_edit_text_error)
                findViewById<TextInputLayout>(R.id.tilEmail).setHintTextAppearance(R.style.style_error)
                findViewById<TextView>(R.id.tvError).text = error
                findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
                findViewById<EditText>(R.id.etEmail).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    drawable,
                    null
                )
                Timber.i("LoginActivity", "User email error")
            }
            202 -> {
                findViewById<TextInputLayout>(R.id.tilPassword).background =
                    ContextCompat.getDrawable(applicationContext, R.drawable.shape_edit_text_error)
                findViewById<TextInputLayout>(R.id.tilPassword).setHintTextAppearance(R.style.style_error)
                findViewById<TextView>(R.id.tvError).text = error
                findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
                findViewById<EditText>(R.id.etPassword).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    drawable,
                    null
                )
                Timber.i("LoginActivity", "User password error")

            }
            200 -> {
                findViewById<TextView>(R.id.tvError).text = error
                findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
                Timber.i("LoginActivity", error.toString())
            }
        }
    }

    /**
     * Old errors are cleared first, so the form shows at most one message. The checks stop at the
     * first empty field: email before password. Only completely empty text fails here. The email
     * is trimmed only when it is sent to login, and the password is sent exactly as typed.
     */
    private fun validateLogin(loginPreferencesManager: LoginPreferencesManager?) {
        showError(null, null)
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.etEmail).text.toString())) {
            showError(
                201,
                getString(R.string.email_empty_error)
            )
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.etPassword).text.toString())) {
            showError(
                202,
                getString(R.string.password_empty_error)
            )
            return
        }
        Utility.hideKeyboard(findViewById(R.id.etPassword))
        // The remembered credentials are saved or cleared before the login call, so they are
        // stored whatever the login result turns out to be.
        loginPreferencesManager?.let {
            if (it.shouldRememberUser) {
                it.loginUserEmail = binding.etEmail.text.toString()
                it.loginUserPassword = binding.etPassword.text.toString()
            } else {
                it.loginUserEmail = ""
                it.loginUserPassword = ""
            }
        }
        loginViewModel?.login(
            findViewById<EditText>(R.id.etEmail).text.toString().trim(),
            findViewById<EditText>(R.id.etPassword).text.toString()
        )
    }
}
