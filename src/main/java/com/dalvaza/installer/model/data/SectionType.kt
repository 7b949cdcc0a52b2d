/*
 * Gives each section kind a fixed negative integer id.
 */
package com.dalvaza.installer.model.data

enum class SectionType(val id : Int) {
    INTEGRATOR_GATEWAY(-2),
    HEMS_GATEWAY(-3),
    IQ_EV_CHARGER(-4)
}
