/*
 * Maps an EnSystem to its systemId as a string, matching joinToString's transform type.
 */
package com.dalvaza.installer.view.sitelisting

import com.dalvaza.installer.model.data.EnSystem

internal object FetchSystemsSystemId : (EnSystem) -> CharSequence {
    override fun invoke(EnSystem: EnSystem): CharSequence {
        return EnSystem.systemId.toString()
    }
}
