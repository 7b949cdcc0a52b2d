/*
 * Holds one walkthrough page's image resource and description text.
 */
package com.dalvaza.installer.view.splash

import com.dalvaza.installer.R

open class WalkThroughModel {
    var mImageResId: Int = R.drawable.ic_w_1
    var mDescription: String = ""
}
