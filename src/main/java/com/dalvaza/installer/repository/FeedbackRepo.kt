/*
 * Holds whether a feedback submission succeeded, as observable LiveData.
 */
package com.dalvaza.installer.repository

import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.view.base.BaseRepo

class FeedbackRepo : BaseRepo() {
    var feedbackSubmitted = MutableLiveData<Boolean>()
}
