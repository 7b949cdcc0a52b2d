/*
 * Toolbar back handler that finishes the fragment's host activity, or does nothing if the fragment
 * is detached.
 */
package com.dalvaza.installer.view.login

import android.view.View

class NavigationBackClickListener(private val fragment: ForgotPasswordFragment, title: String, subTitile: String?)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.activity?.finish()
    }
}
