/*
 * Maps a microinverter type string to its analytics incompatibility event id; it needs an exact,
 * case-sensitive match, and any other type gets micros_incompatible.
 */
package com.dalvaza.installer.utils

object DalvazaErrorEvents {

    /**
     * Single map to link for String devices with analytics
     */
    object EventIdByMicrosType {
        fun microInverterInCompatibleEventId(type: String): String {
            return when (type) {
                "IQ8" -> "iq8_incompatible"
                "IQ8D" -> "iq8d_incompatible"
                "IQ7G" -> "iq7g_incompatible"
                "IQ8P-3P" -> "iq8d_incompatible"
                "IQ8H-3P" -> "iq8d_incompatible"
                else -> "micros_incompatible"
            }
        }
    }
}
