/*
 * Runs the developer-mode sign-in for the secondary account: it shows a progress dialog, then
 * either signs out a secondary account that is already signed in or checks the email typed into
 * the form. The email is read on the main dispatcher and tested against the platform email
 * pattern. It is then passed to validateInstaller, whose callback code resumes the coroutine
 * through suspendCoroutine. The resulting code is handled on the UI thread. Sign-in or sign-out
 * updates PreferencesManager and restarts at the splash screen, while every other code hides the
 * progress dialog and shows a toast or a retry dialog.
 */
package com.dalvaza.installer.view.dev

import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import android.util.Patterns
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.ActivityCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.splash.SplashScreenActivity
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Passing true shows the shared progress dialog, and each result branch below hides it again with
 * false.
 */
internal fun showProgressDialog(activity: DevModeActivity) {
    DialogUtils.showDialog(activity, true)
}

internal suspend fun DevModeActivity.runAuthentication() {
    var userEmail = ""
    // Without a preferences instance the flow stops before any dialog appears.
    val preferencesManager = PreferencesManager.getInstance(this) ?: return
    runOnUiThread { showProgressDialog(this) }
    // 5000: a secondary account is already signed in and gets signed out
    val authStatus = if (preferencesManager.isSecondaryAccountLoggedIn) {
        5000
    } else {
        // The view is read on the main dispatcher because this suspend function may be running
        // elsewhere.
        userEmail = withContext(Dispatchers.Main) {
            findViewById<AppCompatEditText>(R.id.et_user_email).text.toString()
        }
        // Suspends until a code is available, and each branch resumes the continuation exactly
        // once; for example, an empty field resumes at once with 1001.
        suspendCoroutine { continuation ->
            if (TextUtils.isEmpty(userEmail) || !Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                continuation.resume(1001)
            } else {
                validateInstaller(userEmail) { isPrefUpdated, code ->
                    continuation.resume(code)
                }
            }
        }
    }
    runOnUiThread {
        when (authStatus) {
            // Sign-in and sign-out both restart the app, and only the preference change differs
            // between them.
            HttpURLConnection.HTTP_OK, 5000 -> {
                if (authStatus == HttpURLConnection.HTTP_OK) {
                    preferencesManager.secondaryLogin(this, userEmail)
                } else {
                    preferencesManager.secondaryLogout(this)
                }
                // Blocks the UI thread for the SECONDS_1 delay before the dialog is hidden.
                SystemClock.sleep(Constants.TimeConstants.SECONDS_1)
                DialogUtils.showDialog(this, false)
                val intent = Intent(applicationContext, SplashScreenActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // Closes every activity in this task before the splash screen starts, so the new
                // sign-in state is read from a fresh start.
                ActivityCompat.finishAffinity(this)
                startActivity(intent)
            }
            1001 -> {
                DialogUtils.showDialog(this, false)
                Utility.showToast(this, getString(R.string.invalid_email_id))
            }
            1000 -> {
                DialogUtils.showDialog(this, false)
                Utility.showToast(this, getString(R.string.not_connected_internet))
            }
            // For both 401 and 422, the yes button calls authenticate() again, and 422 picks the
            // developer-mode message.
            HttpURLConnection.HTTP_UNAUTHORIZED, 422 -> {
                DialogUtils.showDialog(this, false)
                DialogUtils.showBasicYesNoDialog(
                    this,
                    false,
                    0,
                    null,
                    0,
                    null,
                    getString(
                        if (authStatus == 422) {
                            R.string.dev_mode_unauthorised_access
                        } else {
                            R.string.unauthorised_access
                        }
                    ),
                    null,
                    getString(R.string.yes),
                    null, null,
                    {
                        authenticate()
                    },
                    null,
                    null,
                    null,
                    false,
                    false
                )
            }
            else -> {
                // Any other code, including other HTTP errors, ends with a generic API failure
                // toast.
                DialogUtils.showDialog(this, false)
                Utility.showToast(this, getString(R.string.api_failed))
            }
        }
    }
}
