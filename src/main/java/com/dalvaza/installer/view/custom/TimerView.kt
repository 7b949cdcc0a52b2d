/*
 * Shows a start/cancel toggle and a countdown label, five minutes by default. Tapping the toggle
 * starts or cancels the countdown. Starting records a due time and posts a runnable on the
 * main-thread handler, which re-posts itself every second and redraws the remaining time. When the
 * due time passes, the end listener is called and the view resets to the full length. Cancelling
 * calls the cancel listener before the same reset. timerRunning is the flag the runnable checks,
 * so clearing it together with removing callbacks stops the loop.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import java.util.concurrent.TimeUnit

class TimerView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs),
    View.OnClickListener {

    private lateinit var tvStartTimer: TextView
    private lateinit var tvTimer: TextView
    /**
     * In milliseconds; 5 * 60 * 1000 = 300000, shown as five minutes and zero seconds.
     */
    private var timerLength = 5 * 60 * 1000L
    var cancelText: String? = null
    val timerHandler: Handler = Handler(Looper.getMainLooper())
    var timerRunning = false
    private var timerDueTill = 0L
    var timerListener: TimerListener? = null
        /**
         * Renamed on the JVM so the generated setter does not clash with the explicit
         * setTimerListener below.
         */
        @JvmName("assignTimerListener") set
    var timerCancelListener: TimerCancelListener? = null
        @JvmName("assignTimerCancelListener") set

    init {
        initUI()
    }

    fun setTimerListener(listener: TimerListener?) {
        timerListener = listener
    }

    fun setTimerCancelListener(listener: TimerCancelListener?) {
        timerCancelListener = listener
    }

    interface TimerListener {
        fun onTimerEnded()
    }

    interface TimerCancelListener {
        fun onTimerCanceled()
    }

    /**
     * Splits milliseconds into minutes and seconds, each taken modulo 60, for the idle label;
     * 300000 gives 5 and 0.
     */
    private fun formatDisplayTime(miliSeconds: Long): String {
        val minute = (TimeUnit.MILLISECONDS.toMinutes(miliSeconds) % 60).toInt()
        val seconds = (TimeUnit.MILLISECONDS.toSeconds(miliSeconds) % 60).toInt()
        return String.format(context.getString(R.string.meter_time_placeholder), minute, seconds)
    }

    /**
     * Takes whole seconds, not milliseconds: 125 gives 2:05.
     */
    private fun getFormattedTime(timeRemain: Long): String {
        val minutes = timeRemain / 60
        val seconds = timeRemain % 60
        return String.format("%d:%02d", minutes, seconds)
    }

    private fun initUI() {
        val inflater = LayoutInflater.from(context)
        // Each call adds a fresh copy of the timer layout to this view, so it runs once from init.
        val timerView = inflater.inflate(R.layout.layout_timer, null)

        tvStartTimer = timerView.findViewById(R.id.tvStartTimer)
        tvTimer = timerView.findViewById(R.id.tvTimer)
        tvTimer.text = formatDisplayTime(timerLength)
        tvStartTimer.setOnClickListener(this)

        this.addView(timerView)
    }

    private fun startTimerHandler() {
        // Clearing first keeps a single runnable chain even if a start happens while one is still
        // queued.
        stopTimerHandler()
        timerRunning = true
        // post only queues the runnable, so when called on the main thread it runs after
        // timerDueTill is set below.
        timerHandler.post(timerRunnable)
        timerDueTill = System.currentTimeMillis() + timerLength
        if (null == cancelText) {
            tvStartTimer.text = context.getString(R.string.cancel_timer)
        } else {
            tvStartTimer.text = cancelText
        }
    }

    val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            if (timerRunning) {
                updateTimeUI()
                timerHandler.postDelayed(this, Constants.TimeConstants.SECONDS_1)
            }
        }
    }

    private fun stopTimerHandler() {
        timerHandler.removeCallbacksAndMessages(null)
        timerHandler.removeCallbacks(timerRunnable)
        timerRunning = false
        tvTimer.text = formatDisplayTime(timerLength)
        tvStartTimer.text = context.getString(R.string.start_timer)
    }

    private fun timerEnded() {
        // The listener runs before the reset, while the label still shows the last tick.
        timerListener?.onTimerEnded()
        stopTimerHandler()
    }

    fun updateTimeUI() {
        val currentTime = System.currentTimeMillis()
        if (currentTime >= timerDueTill) {
            timerEnded()
        } else {
            // Integer division truncates, so 4500 ms left shows 0:04.
            val timeRemain = (timerDueTill - currentTime) / 1000
            tvTimer.text = getFormattedTime(timeRemain)
        }
    }

    override fun onClick(v: View?) {
        val clickedElement: Int? = v?.id
        when (clickedElement) {
            R.id.tvStartTimer -> {
                if (timerRunning) {
                    timerCancelListener?.onTimerCanceled()
                    stopTimerHandler()
                } else {
                    startTimerHandler()
                }
            }
        }

    }

    /**
     * Stops ticking without resetting either label, for use when the view goes away.
     */
    fun removeHandler() {
        timerHandler.removeCallbacksAndMessages(null)
        timerHandler.removeCallbacks(timerRunnable)
        timerRunning = false
    }

    /**
     * Only the idle label and the next start use the new length; a running countdown keeps its due
     * time.
     */
    fun setTimerDuration(timer: Long) {
        timerLength = timer
        tvTimer.text = formatDisplayTime(timerLength)
    }

    fun updateCancelText(textToDisplay: String) {
        // Read only when a countdown starts, so it does not relabel a running one.
        cancelText = textToDisplay
    }

    companion object
}
