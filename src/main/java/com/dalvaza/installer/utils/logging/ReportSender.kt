/*
 * Hands the zipped logs, or a support form, to an email app through Android intents.
 * sendLogsReport gets a content URI for the report zip from LogUtils and passes it to sendEmail.
 * sendEmail either builds one targeted send intent per installed mail app and offers them in a
 * chooser started from the fragment, or falls back to a generic chooser started from the context.
 * The recipient depends on the configured environment. sendSupportMail sends a plain text message
 * built from form fields.
 */
package com.dalvaza.installer.utils.logging

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import android.os.Build
import androidx.fragment.app.Fragment
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import java.util.ArrayList
import java.util.HashMap
import timber.log.Timber

open class ReportSender {
    /**
     * Request code passed to startActivityForResult, so the fragment can recognise the mail
     * chooser's result.
     */
    private val EMAIL_CODE = 1

    /**
     * Production and preprod share one recipient; QA2, QA4 and REL share the test recipient.
     */
    fun getEmailAddress(context: Context): String {
        return when (Utility.getEnvironment(context)) {
            Constants.Environment.PREPROD,
            Constants.Environment.PRODUCTION -> "feedback@mail.example"
            Constants.Environment.QA2,
            Constants.Environment.QA4,
            Constants.Environment.REL -> "feedbacktest@mail.example"
        }
    }

    /**
     * Finds the apps that handle mailto: links, then builds one ACTION_SEND_MULTIPLE intent aimed
     * at each. Each intent carries the recipient, subject, problem text and the zip URI with read
     * permission. The last intent becomes the chooser's main target, and the rest are passed as
     * extra initial choices. Any exception is caught and logged.
     */
    @SuppressLint("TimberArgCount")
    private fun sendEmail(
        context: Context,
        logFileUri: Uri,
        problem: String,
        fragment: Fragment?
    ) {
        try {
            val emailIntent = Intent(
                Intent.ACTION_SENDTO, Uri.parse("mailto:")
            )
            val resInfos =
                context.packageManager.queryIntentActivities(emailIntent, 0)

            val intentList = ArrayList<LabeledIntent>()
            val arrayList = ArrayList<Uri>()

            arrayList.add(logFileUri)

            // When no mail app is found, or on API levels above 29 (Q), the targeted list is
            // skipped and the generic chooser is used.
            if (resInfos.size == 0 || Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                fallbackStrategyForAndroid11(context, arrayList, problem)
                return
            } else {
                for (info in resInfos) {
                    val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                    emailIntent.component =
                        ComponentName(info.activityInfo.packageName, info.activityInfo.name)
                    emailIntent.putExtra(
                        Intent.EXTRA_EMAIL,
                        arrayOf(getEmailAddress(context))
                    )
                    emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT, "ITK Problem Report"
                    )
                    emailIntent.putExtra(
                        Intent.EXTRA_TEXT, problem
                    )
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    emailIntent.putParcelableArrayListExtra(
                        Intent.EXTRA_STREAM, arrayList
                    )
                    intentList.add(
                        LabeledIntent(
                            emailIntent,
                            info.activityInfo.packageName,
                            info.loadLabel(context.packageManager),
                            info.icon
                        )
                    )
                }
            }

            // removeAt(lastIndex) needs a non-empty list, which holds here because resInfos had at
            // least one entry.
            val chooser =
                Intent.createChooser(
                    intentList.removeAt(intentList.lastIndex),
                    context.getString(R.string.support_report_problem)
                )
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toTypedArray())
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // The chooser starts only when a fragment was given; with a null fragment nothing
            // opens.
            fragment?.startActivityForResult(chooser, EMAIL_CODE, null)
        } catch (e: Exception) {
            Timber.i("Send logs report error", *e.stackTrace)
        }
    }

    /**
     * Uses one text/plain send intent with the same extras, opened in a chooser from the context.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
     */
    private fun fallbackStrategyForAndroid11(
        context: Context,
        arrayList: ArrayList<Uri>,
        problem: String
    ) {
        try {
            val emailIntent = Intent(
                Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:")
            )

            emailIntent.type = "text/plain";
            emailIntent.putExtra(
                Intent.EXTRA_EMAIL, arrayOf(getEmailAddress(context))
            )
            emailIntent.putExtra(
                Intent.EXTRA_SUBJECT, "ITK Problem Report"
            )
            emailIntent.putExtra(
                Intent.EXTRA_TEXT, problem
            )
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            emailIntent.putParcelableArrayListExtra(
                Intent.EXTRA_STREAM, arrayList
            )
            val openInChooser = Intent.createChooser(
                emailIntent,
                context.getString(R.string.support_report_problem)
            )
            openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(openInChooser)
        } catch (e: Exception) {
            Timber.i("Send logs report error: " + e.stackTrace)
        }

    }

    /**
     * Returns without any UI when no zip URI could be produced; problem defaults to an empty body
     * text.
     */
    fun sendLogsReport(
        context: Context,
        problem: String = "",
        fragment: Fragment? = null
    ) {
        var logFileUri = LogUtils.getZippedLogFileUri(context) ?: return
        sendEmail(context, logFileUri, problem, fragment)
    }

    /**
     * Builds four "label : value" lines, using the localized label strings both as text and as
     * keys into content, and a missing key prints as null. The subject comes from the topic key.
     * Any exception, such as no app handling mailto:, is caught and dropped.
     */
    fun sendSupportMail(context: Context, content: HashMap<String, String>) {
        Timber.i("Send Support Mail..")
        try {
            var body: String =
                "${context.getString(R.string.name)} : ${content[context.getString(R.string.name)]}\n" +
                        "${context.getString(R.string.email)} : ${content[context.getString(R.string.email)]}\n" +
                        "${context.getString(R.string.phone)} : ${content[context.getString(R.string.phone)]}\n" +
                        "${context.getString(R.string.details)} : ${content[context.getString(R.string.details)]}"


            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf("noreply@mail.example"))
                putExtra(Intent.EXTRA_SUBJECT, content[context.getString(R.string.topic)])
                putExtra(Intent.EXTRA_TEXT, body)
            }
            context.startActivity(intent)

        } catch (e: Exception) {

        }


    }

    companion object

}
