/*
 * Single callback a host implements to react to a system status click.
 */
package com.dalvaza.installer.utils.listeners

interface EnvoyStatusListClickListener {
    fun onSystemStatusClick()
}
