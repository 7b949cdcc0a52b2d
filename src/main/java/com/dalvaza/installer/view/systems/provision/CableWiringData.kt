/*
 * Holds the string resources and diagram entry for one wiring list item.
 */
package com.dalvaza.installer.view.systems.provision

data class CableWiringData(
    val title: Int,
    val titleSubHeader: Int,
    val referalDiagramInfo: CableWiringEnum
) {

}
