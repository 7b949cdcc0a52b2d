/*
 * Pairs a network name with a changeable flag enabling its join button.
 */
package com.dalvaza.installer.view.systems.selrobex

data class EnvoyNetworkConnectionList(val items: String?, var showJoinButton: Boolean?)
