package com.dalvaza.installer.utils

import com.dalvaza.installer.model.data.Option

/**
 *  Descriptor for general options as a key value pair.
 *
 *  This class is a general option object to support key value pair options.
 *
 */
class GeneralOption(val key: String, val value: String): Option() {
    /**
     * The key serves as the display title, and the value below serves as the identity.
     */
    override val title: String
        get() = key

    /**
     * Two options with the same value share a uniqueId even when their keys differ.
     */
    override val uniqueId: String
        get() = value


}
