/*
 * Hosts one tab's stack of screens in the tab's own child fragment manager. The root fragment
 * given to newInstance is added to the back stack once the view exists, and later screens are
 * pushed through addFragment. A back-stack listener, registered in onViewCreated before the root
 * is added, calls notifyVisibility on every stack change. That marks the top fragment as visible
 * and, for FragmentVisibleListener screens, calls doWhenVisible. activeFragment and
 * isFragmentOnTop read the same child stack.
 */
package com.dalvaza.installer.view.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.listeners.FragmentVisibleListener
import com.dalvaza.installer.view.base.BaseFragment
import com.google.android.material.R
import timber.log.Timber

class ContainerFragment : Fragment() {
    /**
     * Root screen of the tab; the private setter means only newInstance assigns it.
     */
    var fragment: Fragment? = null
        private set

    private var doNotNotifyStackChange = false

    companion object {
        /**
         * Only stores the root; it is not attached until onViewCreated, when the child manager has
         * a view to put it in.
         */
        fun newInstance(fragment: Fragment) =
            ContainerFragment().apply { this.fragment = fragment }
    }

    fun addFragment(
        fragment: Fragment, isAdd: Boolean,
        addToBackStack: Boolean,
        anim: Utility.Anim = Utility.Anim.SLIDE_HORIZONTAL
    ) {
        try {
            // A missing activity fails the cast and is logged below
            Utility.addFragment(
                activity as AppCompatActivity,
                Utility.retrieveOrCreateFragment(activity as AppCompatActivity, fragment),
                R.id.container, anim, isAdd, addToBackStack, childFragmentManager
            )
        } catch (e: Exception) {
            Timber.i("Exception while adding fragment : %s", e.message)
        }
    }

    /**
     * Null while the tab is detached; otherwise the last fragment in the child manager's list is
     * taken as the top one, and an empty list gives null.
     */
    val activeFragment: Fragment? get() {
        if (activity == null || !isAdded) {
            return null
        }

        return childFragmentManager.fragments.lastOrNull()
    }

    fun isFragmentOnTop(fragment: Fragment) = activeFragment == fragment

    fun notifyVisibility() {
        if (doNotNotifyStackChange) {
            doNotNotifyStackChange = false
            return
        }

        try {
            // last() throws on an empty list; the catch logs that, and no screen is marked
            // visible.
            val activeFragment = childFragmentManager.fragments.last()
            // The screen on top of the tab is the one the user now sees.
            activeFragment.userVisibleHint = true
            // Only screens that implement FragmentVisibleListener get the doWhenVisible callback.
            if (activeFragment is FragmentVisibleListener) {
                (activeFragment as BaseFragment).doWhenVisible()
            }
        } catch (e: Exception) {
            Timber.i("Exception caught while calling doWhenVisible")
            Timber.i("Reason : ${e.message}")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            com.dalvaza.installer.R.layout.fragment_container,
            container, false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before the root is added, so pushing the root onto the back stack already
        // fires notifyVisibility for it.
        observerFragmentManager()

        fragment?.run {
            // Keeps a recreated view from adding the same root fragment a second time.
            if (isAdded.not()) {
                this@ContainerFragment.childFragmentManager.beginTransaction()
                .addToBackStack(javaClass.simpleName)
                .add(R.id.container,this, javaClass.simpleName)
                .commit()
                // Runs the commit at once, so the root is in childFragmentManager.fragments before
                // anything reads activeFragment.
                this@ContainerFragment.childFragmentManager.executePendingTransactions()
            }

        }
    }

    private fun observerFragmentManager() {
        childFragmentManager.addOnBackStackChangedListener {
            notifyVisibility()
        }
    }
}

/**
 * The fragment transaction of a tab: the same as Utility.addFragment, on the tab's own (child)
 * fragment manager, with the simple class name as tag and back-stack name (MainActivity looks the
 * tab's screens up by those names).
 */
private fun Utility.Companion.addFragment(
    activity: AppCompatActivity?,
    fragment: Fragment,
    containerViewId: Int,
    anim: Utility.Anim,
    isAdd: Boolean,
    addToBackStack: Boolean,
    manager: FragmentManager,
) {
    // Without an activity nothing is committed.
    activity ?: return
    // For example, NONE gives 0 to 0, so setCustomAnimations is skipped below. SLIDE_VERTICAL and
    // FADE_IN_LTR share the fade pair.
    val (enter, exit) = when (anim) {
        Utility.Anim.SLIDE_HORIZONTAL -> android.R.anim.slide_in_left to android.R.anim.slide_out_right
        Utility.Anim.SLIDE_VERTICAL, Utility.Anim.FADE_IN_LTR -> android.R.anim.fade_in to android.R.anim.fade_out
        Utility.Anim.NONE -> 0 to 0
    }
    val transaction = manager.beginTransaction()
    if (enter != 0 || exit != 0) transaction.setCustomAnimations(enter, exit, enter, exit)
    val tag = fragment.javaClass.simpleName
    // add stacks the new screen over the current one; replace removes what the container holds
    // first.
    if (isAdd) transaction.add(containerViewId, fragment, tag)
    else transaction.replace(containerViewId, fragment, tag)
    if (addToBackStack) transaction.addToBackStack(tag)
    // The change is committed even after the activity has saved its state, but it may then be lost
    // on restore.
    transaction.commitAllowingStateLoss()
}
