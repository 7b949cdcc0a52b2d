/*
 * Hosts the post-login setup screens in the fl_container frame. At startup it shows either the
 * PermissionsDialogFragment dialog, which finishes this activity when it is destroyed, or the
 * LocationAccessFragment screen. It also starts a background profile and app config fetch when
 * Profile.createInstance yields null. Child screens move the flow on through showScreen or
 * launchNextActivity.
 */
package com.dalvaza.installer.view.postloginsetup

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.home.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class GeneralSetupActivity : Hilt_GeneralSetupActivity() {

    private var isRndMode: Boolean = false

    /**
     * Finishing after the start takes this activity off the task, so back from MainActivity does
     * not return to setup.
     */
    fun launchNextActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_location_access)
        if (isRndMode) {
            var permissionFragment: Fragment?
            var transation: FragmentTransaction =
                supportFragmentManager.beginTransaction()
            transation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)

            // Any dialog already attached under the same tag is removed in this same transaction,
            // so the new dialog does not stack on top of an old one.
            permissionFragment =
                supportFragmentManager.findFragmentByTag("PermissionsDialogFragment")

            if (permissionFragment != null) {
                transation.remove(permissionFragment)
            }
            transation.addToBackStack(null)
            // The finish() lambda becomes the dialog's destroyHost, so destroying the dialog also
            // ends this activity; show(transaction, tag) commits the transaction.
            PermissionsDialogFragment(
                { finish() },
            ).show(transation, "PermissionsDialogFragment")
        } else {
            showScreen(LocationAccessFragment.newInstance(), false, false)
        }
        // The fetch runs on the IO dispatcher in lifecycleScope, so it is cancelled if the
        // activity is destroyed first.
        if (Profile.createInstance(applicationContext) == null) {
            lifecycleScope.launch(Dispatchers.IO) {
                DalvazaHelper.fetchProfileAndAppConfig(applicationContext)
            }
        }
    }

    fun showScreen(fragment: Fragment, isAdd: Boolean, addToBackStack: Boolean) {
        // An existing fragment instance is reused when Utility finds one; isAdd and addToBackStack
        // are passed through unchanged.
        val fragmentToLoad: Fragment = Utility.retrieveOrCreateFragment(this, fragment)
        Utility.addFragment(this, fragmentToLoad, R.id.fl_container, Utility.Anim.SLIDE_HORIZONTAL, isAdd, addToBackStack)
    }

    override fun onBackPressed() {
        verifyBackPress()
    }

}
