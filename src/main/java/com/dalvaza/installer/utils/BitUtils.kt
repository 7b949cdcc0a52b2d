package com.dalvaza.installer.utils

import java.util.LinkedList

object BitUtils {
    /**
     * Joins the fragments in list order into one array; an empty list gives an empty array.
     */
    fun assembleFragments(byteArrayList: List<ByteArray>): ByteArray {
        val packet = LinkedList<Byte>()
        byteArrayList.forEach{
            packet.addAll(it.toList())
        }
        return packet.toByteArray()
    }
}
