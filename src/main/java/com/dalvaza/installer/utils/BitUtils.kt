package com.dalvaza.installer.utils

import java.util.LinkedList

object BitUtils {
    /**
     * Joins the fragments in list order into one array; an empty list gives an empty array and a
     * null slot (a fragment not received) adds nothing.
     */
    fun assembleFragments(byteArrayList: List<ByteArray?>): ByteArray {
        val packet = LinkedList<Byte>()
        byteArrayList.forEach{
            it?.let { fragment -> packet.addAll(fragment.toList()) }
        }
        return packet.toByteArray()
    }
}
