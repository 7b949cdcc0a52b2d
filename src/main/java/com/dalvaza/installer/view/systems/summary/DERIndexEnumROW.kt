/*
 * Maps a numeric DER index to its line label by searching the enum entries in order.
 */
package com.dalvaza.installer.view.systems.summary

enum class DERIndexEnumROW(val index : Int, val type : String) {
    DER1(1, "DER L1"),
    DER2(2, "DER L2"),
    DER3(3, "DER L3"),
    DER_NONE(-1, "NA");

    companion object {

        fun getDerTypeROWWithIndex(id : Int): String{
            for ( type : DERIndexEnumROW in DERIndexEnumROW.values()) {
                if(id == type.index)
                    return type.type
            }
            // An id with no match, such as 0 or 4, gets DER_NONE's label; -1 also matches
            // DER_NONE.
            return DERIndexEnumROW.DER_NONE.type
        }

    }
}
