package com.dalvaza.installer.view.support

import android.view.View

/**
 * key 0 closes the success summary by popping the back stack; key 1 submits the form. ref must be
 * an AddCaseFragment or the cast throws.
 */
class CaseFormClickListener(val key: Int, val ref: Any) : View.OnClickListener{

    override fun onClick(view: View?) {
        when (key) {
            0 ->    //handle case summary onDone
            {
                (ref as AddCaseFragment).getFragmentManager()?.popBackStackImmediate();
            }
            1 ->    //Handle Case Form : Add case button
            {
                (ref as AddCaseFragment).submitCaseRequest();
            }
        }
    }

}
