package com.dalvaza.installer.utils

/** Told when the user asks to e-mail the site owner for access to the site. */
interface SystemAccessEmailUIListener {
    fun onSystemAccessEmailSelected()
}
