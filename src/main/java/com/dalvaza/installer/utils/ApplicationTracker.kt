/*
 * Keeps app usage statistics in PreferencesManager under fixed keys and uses them to decide when
 * to offer a rating prompt. appStarted saves a start timestamp and updateAppStartedCount raises a
 * launch counter. appClosed adds the time since that timestamp to a running total. canShowRating
 * reads the count, the total and the last prompt time to decide. The class holds only a weak
 * Context, so every method skips its work and returns a default once the context is gone.
 */
package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.logging.LogUploadWorker
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import timber.log.Timber

class ApplicationTracker(context: WeakReference<Context>?) {
    /**
     * Held weakly so the tracker never keeps a Context alive; each method re-reads it with get().
     */
    private val context: WeakReference<Context>? = context

    /**
     * True only when APP_DAY_COUNT holds a nonzero timestamp more than 30 whole days old; for
     * example, 31 days gives true, while 30 days and 23 hours rounds down to 30 and gives false.
     */
    private fun isAppRatingDayCountOver(): Boolean {
        context?.get()?.also { contextValue ->
            val currentTime = System.currentTimeMillis()
            var appStartDate = PreferencesManager.getInstance(contextValue)?.retrieveLongValue(
                "APP_DAY_COUNT"
            )
            appStartDate?.let {
                if (it != 0L) {
                    val diffDays =
                        TimeUnit.MILLISECONDS.toDays(currentTime - (appStartDate ?: currentTime))
                    return diffDays > 30
                }
            }
        }
        return false
    }

    /**
     * Must run before appClosed and getAppCurrentRunDuration, since both measure from the
     * millisecond string saved here.
     */
    fun appStarted() {
        context?.get()?.also { context ->
            PreferencesManager.getInstance(context)
                ?.storeValue("APP_START_TIME", System.currentTimeMillis().toString())
            Timber.i("Saving application start time")
            LogUploadWorker.trigger(context, true)
        }
    }

    /**
     * Missing values count as changed: a null name differs from the string, and a null code
     * becomes 0, which is below 900; a stored code of 899 also gives true.
     */
    fun isNewVersion(): Boolean {
        context?.get()?.also { context ->
            val isVersionChanged = PreferencesManager.getInstance(context)
                ?.retrieveValue("RATINGS_APP_VERSION") != "3.34.3(10)"

            val isVersionCodeChanged = 900 > (PreferencesManager
                .getInstance(context)?.retrieveLongValue("RATINGS_APP_VERSION_CODE") ?: 0L)

            return isVersionChanged || isVersionCodeChanged
        }
        return false
    }

    /**
     * Adds this session to the stored total; for example, start 1000, now 61000 and previous total
     * 120000 store 180000. Nothing is stored when no start time exists.
     */
    fun appClosed() {
        context?.get()?.also { context ->
            var duration = PreferencesManager.getInstance(context)
                ?.retrieveValue("APP_START_TIME")

            duration?.also {
                var startTime = it.toLong()
                var currentDuration = System.currentTimeMillis() - startTime
                var previousDuration =
                    PreferencesManager.getInstance(context)
                        ?.retrieveValue("APP_RUN_DURATION")
                previousDuration?.also {
                    currentDuration += it.toLong()
                }
                PreferencesManager.getInstance(context)?.storeValue(
                    "APP_RUN_DURATION", currentDuration.toString())
                Timber.i("Application closed, saving the app duration")
            }
        }
    }

    fun getAppRunDuration(): Long? {
        context?.get()?.also { context ->
            val duration = PreferencesManager.getInstance(context)?.retrieveValue("APP_RUN_DURATION")
            Timber.i("Retrieving application total duration : $duration")
            duration?.let {
                return it.toLong()
            }
        }
        return null
    }

    /**
     * Milliseconds since the last appStarted only, excluding the sessions already summed in
     * APP_RUN_DURATION.
     */
    fun getAppCurrentRunDuration(): Long? {
        context?.get()?.also { context ->
            PreferencesManager.getInstance(context)?.retrieveValue("APP_START_TIME")
                ?.let { startTime ->
                    val duration = System.currentTimeMillis() - startTime.toLong()
                    Timber.i("Retrieving the application current duration : $duration")
                    return duration
                }
        }
        return null
    }


    fun getAppRunCount(): Int {
        context?.get()?.also { context ->
            val count = PreferencesManager.getInstance(context)?.retrieveValue("APP_RUN_COUNT")
            Timber.i("Retrieving application start count : $count")
            count?.let {
                return it.toInt()
            }
        }
        return 0
    }

    /**
     * Status depends only on whether any run duration has been saved; the literal "NA" is returned
     * only when the context is gone.
     */
    fun getRatingStatus(): String {
        context?.get()?.also { context ->
            val duration = PreferencesManager.getInstance(context)
                ?.retrieveValue("APP_RUN_DURATION")
            return if (duration != null) {
                Timber.i("Retrieving application rating status : true")
                context.getString(R.string.dev_mode_done)
            } else {
                Timber.i("Retrieving application rating status : false")
                context.getString(R.string.dev_mode_na)
            }
        }
        return "NA"
    }

    /**
     * Both count and duration must exist, or this returns false at once. Example: count 5, 31
     * minutes and APP_RATING_SHOWN unset gives true, while count 4 gives false unless the 30-day
     * check holds.
     */
    fun canShowRating(): Boolean {
        context?.get()?.also { context ->
            val duration = PreferencesManager.getInstance(context)
                ?.retrieveValue("APP_RUN_DURATION")
            val count = PreferencesManager.getInstance(context)
                ?.retrieveValue("APP_RUN_COUNT")

            if (duration == null || count == null) {
                Timber.i("Application rating : InComplete")
                return false
            }
            val durationValue = duration.toLong()
            val countValue = count.toLong()
            val minutesDiff = TimeUnit.MILLISECONDS.toMinutes(durationValue)

            val ratingShown =
                PreferencesManager.getInstance(context)?.retrieveValue("APP_RATING_SHOWN")
            var isThreeMonthsComplete = isAppRatingDayCountOver()
            Timber.d("RATING: %s, %s", countValue, minutesDiff)
            Timber.d("Is 30 days over? %s", isThreeMonthsComplete)
            // Returning true marks the prompt as shown and stamps APP_DAY_COUNT with now, so later
            // calls can pass only through the 30-day branch measured from this moment.
            if (isThreeMonthsComplete || ((ratingShown == null) && (countValue >= 5) && (minutesDiff > 30))) {
                Timber.i("Application rating : Completed")
                PreferencesManager.getInstance(context)?.storeValue(
                    "APP_RATING_SHOWN", "APP_RATING_SHOWN"
                )
                PreferencesManager.getInstance(context)?.storeValue(
                    "APP_DAY_COUNT", System.currentTimeMillis()
                )
                return true
            }
        }
        Timber.i("Application rating : InComplete")
        return false
    }

    fun updateAppStartedCount() {
        context?.get()?.also { context ->
            val count = PreferencesManager.getInstance(context)
                ?.retrieveValue("APP_RUN_COUNT")?.toInt() ?: 0
            var currentCount = count.plus(1)
            PreferencesManager.getInstance(context)
                ?.storeValue("APP_RUN_COUNT", currentCount.toString())
            Timber.i("Saving number of times application started")
        }
    }

    companion object {
        private var instance: ApplicationTracker? = null

        /**
         * Returns the tracker made on the first call; later calls ignore their context and keep
         * the first weak reference.
         */
        fun getInstance(context: Context): ApplicationTracker? {
            if (instance == null) {
                synchronized(ApplicationTracker::class) {
                    instance = ApplicationTracker(WeakReference(context))
                }
            }
            return instance
        }
    }
}
