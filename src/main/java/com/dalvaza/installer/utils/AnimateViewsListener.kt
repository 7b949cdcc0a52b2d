/*
 * Sets two views' visibility around an animation. When showing, the behind view appears at start
 * and the front view at end. When hiding, the front view appears at start and the behind view is
 * removed at end.
 */
package com.dalvaza.installer.utils

import android.animation.Animator
import android.view.View

class AnimateViewsListener(private val isShown: Boolean, private val behindView: View, private val frontView: View): Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        if (!isShown) {
            behindView.visibility = View.GONE
        } else {
            frontView.visibility = View.VISIBLE
        }
    }

    override fun onAnimationStart(animation: Animator) {
        if (isShown) {
            behindView.visibility = View.VISIBLE
        } else {
            frontView.visibility = View.VISIBLE
        }
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}
