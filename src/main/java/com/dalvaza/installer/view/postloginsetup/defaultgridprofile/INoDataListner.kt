/*
 * Declares one callback method that receives a Boolean show flag.
 */
package com.dalvaza.installer.view.postloginsetup.defaultgridprofile

interface INoDataListner {
    fun onNoData(show: Boolean)
}
