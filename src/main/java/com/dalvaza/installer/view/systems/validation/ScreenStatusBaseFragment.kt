/*
 * Base for validation screen fragments that keeps a typed reference to its host MainActivity, the
 * EnSystem being worked on and a list of ScreenStatus entries. onAttach sets parentActivity and
 * onDetach clears it, so navigateToFragment only navigates while the fragment is attached to a
 * MainActivity host and otherwise just logs an error. onCreate reads the system from the
 * "EN_SYSTEM" key and prefers the arguments bundle over saved state.
 */
package com.dalvaza.installer.view.systems.validation

import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import timber.log.Timber

open class ScreenStatusBaseFragment : EnvoyBaseFragment()  {
    var parentActivity: MainActivity? = null
        private set
    var system: EnSystem? = null
    var statusList: ArrayList<ScreenStatus> = ArrayList()

    /**
     * Navigates to the fragment provided.
     *
     * @param fragment represents the fragment to navigate to.
     */
    fun navigateToFragment(fragment: BaseFragment) {
        parentActivity?.run {
            Timber.i("Moving to fragment ${fragment.javaClass.simpleName}")
            addFragment(fragment, true, true)
        } ?: Timber.e("Could not move to fragment as parent activity is not attached/destroyed")
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    override fun onAttach(context: Context) {
        // The safe cast leaves parentActivity null when the host is not a MainActivity, and
        // navigateToFragment treats that the same as a detached fragment.
        parentActivity = activity as? MainActivity
        super.onAttach(context)
    }

    override fun onDetach() {
        parentActivity = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved state is only consulted when there are no arguments at all
        arguments?.let {
            if (it.containsKey("EN_SYSTEM")) {
                this.system = it.getParcelable("EN_SYSTEM")
            }
        } ?: run {
            if (savedInstanceState != null && savedInstanceState.containsKey("EN_SYSTEM")) {
                this.system = savedInstanceState.getParcelable("EN_SYSTEM")
            }
        }
    }
}
