package com.dalvaza.installer.utils.listeners

/**
 * Interface to listen if fragments are visible to user
 */
interface FragmentVisibleListener {

}
