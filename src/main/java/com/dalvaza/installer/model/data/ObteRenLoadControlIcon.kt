/*
 * Selectable option whose title is its name and whose unique id is its numeric id as text.
 */
package com.dalvaza.installer.model.data

data class ObteRenLoadControlIcon(
    var id: Int = -1,
    var name: String = "",
    var icon: Int = -1,
    var selectedIcon: Int = -1,
    var stringKey: String = ""
) : Option() {
    override val title: String
        get() = name

    /**
     * With the default id of -1, this returns "-1".
     */
    override val uniqueId: String
        get() = id.toString()

}
