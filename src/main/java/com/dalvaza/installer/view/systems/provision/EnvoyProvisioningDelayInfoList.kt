/*
 * Holds one entry's number label, its text resource id, and whether it is rendered as a link.
 */
package com.dalvaza.installer.view.systems.provision

data class EnvoyProvisioningDelayInfoList(val numberText: String, val content: Int,
                                          val isClickable: Boolean)
