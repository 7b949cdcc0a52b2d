package com.dalvaza.installer.model.data

/** Returns the items of [list] whose dry contact does not match [toExcludeObteRen]. */
fun getDryContacts(
    toExcludeObteRen: String,
    list: ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem>,
): ArrayList<ObteRenConfigDataResponse.ObteRenConfigDataResponseItem> {
    // The match is a case-insensitive substring test, so excluding "a" also drops "A1" and "ba".
    // The input list is left unchanged and a new list is returned.
    val filteredObteRenConfigDataResponseItem =
        list.filterNotTo(ArrayList()) { it.obteRen.contains(toExcludeObteRen, true) }
    return filteredObteRenConfigDataResponseItem
}
