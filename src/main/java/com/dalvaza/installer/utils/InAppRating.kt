/*
 * Drives the Play in-app review prompt from a weakly held context. The constructor builds a review
 * manager, and startInAppReviewFlow requests review info asynchronously. On success it logs a
 * ratings event and then launches the review flow on the given activity; a failed request is only
 * logged.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.lang.ref.WeakReference
import timber.log.Timber

class InAppRating(private val context: WeakReference<Context>?) {

    /**
     * Assigned only when the weak reference still holds a context at construction, so
     * startInAppReviewFlow relies on that having happened.
     */
    private lateinit var manager: ReviewManager

    init {
        val context = context?.get()
        context?.let {
            manager = ReviewManagerFactory.create(context)
        }
    }

    //Logs an analytics event with the user's email when a rating is requested
    private fun logRatingsEvent() {
        context?.get()?.let { ctx ->
            val bundle = Bundle().apply {
                putString("email", PreferencesManager.getInstance(ctx)?.userEmail)
            }
            AnalyticsUtil.getInstance().logEvent(ctx, "ratings_requested", bundle)
        }
    }

    fun startInAppReviewFlow(activity: AppCompatActivity?) {
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if(task.isSuccessful){
                logRatingsEvent()
                //if the request is success
                val reviewInfo = task.result
                // A null activity skips the dialog, but the ratings event above has already been
                // logged by then.
                showInAppDialog(activity, reviewInfo)
            }else{
                Timber.e(task.exception)
            }
        }
    }

    private fun showInAppDialog(activity: AppCompatActivity?, reviewInfo: ReviewInfo) {
        activity?.let {
            val flow = manager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener { }
        }
    }
}
