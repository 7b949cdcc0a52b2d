/*
 * Maps a numeric DER index to its port label by searching the enum entries in order.
 */
package com.dalvaza.installer.view.systems.summary

enum class DERIndexEnumNA(val index : Int, val type : String) {
    DER1(1, "IQ Combiner Port"),
    DER2(2, "IQ Battery Port"),
    DER3(3, "DER Port"),
    DER_NONE(-1, "NA");

    companion object {

        fun getDerTypeNAWithIndex(id : Int): String{
            for ( type : DERIndexEnumNA in DERIndexEnumNA.values()) {
                if(id == type.index)
                    return type.type
            }
            // An id with no match, such as 0 or 4, gets DER_NONE's label; -1 also matches
            // DER_NONE.
            return DERIndexEnumNA.DER_NONE.type
        }

    }
}
