/*
 * Button states, each mapped to the string resource id shown on the button; EMPTY maps to the na
 * string.
 */
package com.dalvaza.installer.utils.livestatus

import com.dalvaza.installer.R

enum class FVButtonState(val btnString: Int) {
    TRY_AGAIN(R.string.try_again),
    RE_PROVISION(R.string.re_provision),
    PROCEED(R.string.proceed),
    NEXT(R.string.next),
    OK(R.string.ok),
    CONFIRM(R.string.confirm),
    EMPTY(R.string.na)
}
