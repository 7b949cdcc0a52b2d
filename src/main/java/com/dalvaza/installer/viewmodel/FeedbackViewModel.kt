/*
 * Exposes the feedback repository's feedbackSubmitted flag as the same LiveData object, so the
 * screen observes whatever the repository posts.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.repository.FeedbackRepo
import com.dalvaza.installer.view.base.BaseViewModel

class FeedbackViewModel(application: Application) :
    BaseViewModel<FeedbackRepo>(application, FeedbackRepo()) {

    val repo = repository
    var feedbackSubmitted: MutableLiveData<Boolean> = repo.feedbackSubmitted

}
