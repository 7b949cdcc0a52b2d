/*
 * Header view that inflates the pull_to_refresh layout into itself and switches between a prompt
 * text and a loading row. isLoading shows the loading row unless disabled, hides the prompt and
 * calls the listener's onRefresh. onRefresh does the reverse and calls onComplete. disableRefresh
 * hides the loading row, shows or hides the prompt, and stores the isDisabled flag that the other
 * two consult. A single listener slot is filled by setListener.
 */
package com.dalvaza.installer.view.refresh

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.dalvaza.installer.R

class PullToRefresh: LinearLayout {
    private var listener: OnRefreshListener? = null
    /**
     * Public and read by isLoading and onRefresh; assigning it directly changes no visibility,
     * unlike disableRefresh.
     */
    var isDisabled: Boolean = false

    constructor(context: Context) : super(context, null) {
        init()
    }

    private fun init() {
        // Inflation must come first, since setResources looks up the inflated children.
        View.inflate(context, R.layout.pull_to_refresh, this)
        setResources()
    }

    fun disableRefresh(isDisable: Boolean) {
        isDisabled = isDisable
        if (isDisable) {
            findViewById<LinearLayout>(R.id.llLoading).visibility = View.GONE
            findViewById<TextView>(R.id.tvPullToRefresh).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llLoading).visibility = View.GONE
            findViewById<TextView>(R.id.tvPullToRefresh).visibility = View.VISIBLE
        }
    }

    fun isLoading() {
        if (!isDisabled) {
            findViewById<LinearLayout>(R.id.llLoading).visibility = View.VISIBLE
        }
        // The prompt is hidden even when refresh is disabled, and the listener is still notified.
        findViewById<TextView>(R.id.tvPullToRefresh).visibility = View.GONE
        listener?.onRefresh()
    }

    fun onRefresh() {
        findViewById<LinearLayout>(R.id.llLoading).visibility = View.GONE
        if (!isDisabled) {
            findViewById<TextView>(R.id.tvPullToRefresh).visibility = View.VISIBLE
        }
        listener?.onComplete()
    }

    fun setListener(listener: OnRefreshListener) {
        this.listener = listener
    }

    /**
     * Defaults come from string resources; loaderVisible false hides only the progress bar and
     * leaves the loading title.
     */
    fun setResources(pullToRefreshTitle: String = context.getString(R.string.pull_to_refresh),
                     loadingTitle: String = context.getString(R.string.loading),
                     loaderVisible: Boolean = true) {
        findViewById<TextView>(R.id.tvPullToRefresh).text = pullToRefreshTitle
        findViewById<TextView>(R.id.tvLoadingTitle).text = loadingTitle
        findViewById<ProgressBar>(R.id.progressBar).visibility = if (loaderVisible) View.VISIBLE else View.GONE
    }

    interface OnRefreshListener {
        fun onRefresh()
        fun onComplete()
    }
}
