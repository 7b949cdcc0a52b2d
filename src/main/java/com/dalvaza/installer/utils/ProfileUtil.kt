package com.dalvaza.installer.utils

import com.dalvaza.installer.utils.service.SiteDataManager

/** Rules about the grid profiles that depend on the gateway's software. */
object ProfileUtil {

    private val FIRST_VERSION_FOR_KEY_UPDATE = listOf(7, 0, 85)
    private val LAST_VERSION_FOR_KEY_UPDATE = listOf(7, 0, 91)

    /** The numbers of a version text, e.g. "D7.0.88 (abc)" gives [7, 0, 88]. */
    private fun parts(version: String): List<Int> =
        Regex("\\d+(\\.\\d+)*").find(version)?.value?.split(".")?.map { it.toInt() }.orEmpty()

    private fun compare(a: List<Int>, b: List<Int>): Int {
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (diff != 0) return diff
        }
        return 0
    }

    /** Whether the connected gateway runs 7.0.85 to 7.0.91, whose profile key must be updated. */
    @JvmStatic
    fun isEnvoyVersionForProfileKeyUpdate(): Boolean {
        val version = SiteDataManager.getInstance().envoyInfo?.device?.softwareVersion ?: return false
        val current = parts(version)
        return current.isNotEmpty() &&
            compare(current, FIRST_VERSION_FOR_KEY_UPDATE) >= 0 && compare(current, LAST_VERSION_FOR_KEY_UPDATE) <= 0
    }
}
