/*
 * Wraps a device type enum with a display name and an enabled flag as an Option, using the display
 * name as its title and the enum constant name as its unique id.
 */
package com.dalvaza.installer.model.data

data class RangeTestDeviceType(var rangeTestDeviceTypeEnum: RangeTestDeviceTypeEnum,
                               var deviceDisplayName: String,
                               var isEnabled: Boolean? = true
): Option() {
    override val title: String
        get(){
        return deviceDisplayName
    }

    override val uniqueId: String
        get(){
        return rangeTestDeviceTypeEnum.name
    }

    /**
     * Identity rests on the enum alone, so entries with different display names or enabled flags
     * compare equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is RangeTestDeviceType) {
            other.rangeTestDeviceTypeEnum == this.rangeTestDeviceTypeEnum
        } else false
    }

    override fun hashCode(): Int {
        return rangeTestDeviceTypeEnum.hashCode()
    }

    override fun toString(): String {
        return "RangeTestDeviceType(rangeTestDeviceTypeEnum=$rangeTestDeviceTypeEnum," +
                " deviceDisplayName=$deviceDisplayName, " +
                "isEnabled=$isEnabled)"
    }

}
