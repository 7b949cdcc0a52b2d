/*
 * Writes one system to the outer holder's DAO as a single-item list, and does nothing if dbHelper
 * or its DAO is null.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.EnSystem

class UpdateSystemRunnable(
    private val system: EnSystem,
    private val outer: UpdateSystemLet1
) : Runnable {
    override fun run() {
        outer.dbHelper?.systemDao()?.updateSystem(
            listOf(system)
        )
    }
}
