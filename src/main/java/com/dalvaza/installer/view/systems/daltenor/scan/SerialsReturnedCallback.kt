/*
 * A singleton callback that receives whether a network call has returned and ignores it, so
 * passing it in changes nothing.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

internal object SerialsReturnedCallback : (Boolean) -> Unit {

    // region Overrides
//  ---------------------------------------------------------------------------------------------
//                                      OVERRIDES
//  ---------------------------------------------------------------------------------------------

    override fun invoke(isNetworkCallReturned: Boolean) {

    }

    // endregion
}
