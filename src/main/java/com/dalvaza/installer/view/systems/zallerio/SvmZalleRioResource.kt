/*
 * Pairs a ZalleRioRoute with an optional ZalleRio and an optional EnSystem.
 */
package com.dalvaza.installer.view.systems.zallerio

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio

data class SvmZalleRioResource(
    val route: ZalleRioRoute,
    val zalleRio: ZalleRio?,
    val system: EnSystem?)
