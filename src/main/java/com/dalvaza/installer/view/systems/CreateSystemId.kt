package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import com.dalvaza.installer.ITKApplication

// Negative id derived from the number of systems already stored locally.
suspend fun createSystemId(fragment: EditSystemDetailsFragment): Int {
    val list = (fragment.activity?.application as? ITKApplication)?.databaseHelper?.systemDao()?.getSystemIds()
    val size = list?.size ?: 0
    // With three stored ids this returns -4; an empty or unavailable list gives -1, so ids are
    // never zero or positive.
    return (size + 1) * -1
}
