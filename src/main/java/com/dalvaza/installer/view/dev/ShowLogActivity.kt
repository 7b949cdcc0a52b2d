/*
 * Shows the log file for the current day and lets the user share it. The file is read on an IO
 * coroutine, and every view change is posted back to the main thread through the log view's post.
 * The share button stays disabled until a read succeeds. Sharing wraps the same file in a
 * FileProvider URI and hands it to a chooser.
 */
package com.dalvaza.installer.view.dev

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.NetworkCallbackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.Date

class ShowLogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_log)
        // The spinner stays visible and sharing stays blocked until the background read below
        // finishes.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.btnShare).isEnabled = false
        // The name follows the pattern yyyy-MM-dd plus ".0.log", so only the log for the current
        // day is ever read or shared.
        val fileName = DateUtils.formatDateToString(
            Date(), DateUtils.DateFormat.get("yyyy-MM-dd")
        ) + ".0" + ".log"
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val fileContent = FileUtils.readFile(this@ShowLogActivity, Constants.FilePath.LOGS, fileName)
                // Posting to the view runs the UI updates on the main thread, because views must
                // not be touched from the IO dispatcher.
                findViewById<TextView>(R.id.logView).post {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.btnShare).isEnabled = true
                    val logView = findViewById<TextView>(R.id.logView)
                    logView.text = fileContent
                    // getLineTop at lineCount gives the bottom edge of the last line, which is the
                    // full height of the text.
                    val totalHeight: Int =
                        logView.layout.getLineTop(logView.lineCount)

                    // Empty text gives a height of 0, so the view stays at the top instead of
                    // scrolling.
                    if (totalHeight > 0) {
                        // Scroll to the bottom
                        findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, totalHeight)
                    } else{
                        findViewById<ScrollView>(R.id.scrollView).scrollTo(0, 0)
                    }
                }
            } catch (ex: Throwable) {
                // On a failed read only the spinner is hidden, so the share button stays disabled.
                findViewById<TextView>(R.id.logView).post {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
                Timber.e(ex.localizedMessage)
            }
        }
        findViewById<LinearLayout>(R.id.btnShare).setOnClickListener {
            CoroutineScope(Dispatchers.IO).launch {
                // The intent is built inside post, so the file lookup and startActivity run on the
                // main thread.
                findViewById<TextView>(R.id.logView).post {
                    val file = FileUtils.getFile(this@ShowLogActivity, Constants.FilePath.LOGS, fileName)
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.type = "*/*"
                    // FileProvider throws IllegalArgumentException if this authority has no
                    // provider whose paths cover the file.
                    val fileUri = FileProvider.getUriForFile(
                        this@ShowLogActivity,
                        "com.dalvaza.installer", file
                    )
                    sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
                    startActivity(Intent.createChooser(sendIntent, "Share File"))
                }
            }
        }
    }

    /**
     * Connectivity changes are ignored because this screen only reads local files.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }
}
