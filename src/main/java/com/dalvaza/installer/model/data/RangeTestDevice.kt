/*
 * Models a range test device that is stored as a Room row keyed by serial number and passed
 * between Android components as a Parcelable. writeToParcel and createFromParcel mirror each other
 * field by field. bleName and isDetected travel in the parcel even though Room does not store
 * them. The other methods derive an XBee address, a signal percentage, text matching, a copy and a
 * display name.
 */
package com.dalvaza.installer.model.data

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.digi.xbee.api.models.XBee64BitAddress

@Entity(tableName = "RangeTestDevice")
data class RangeTestDevice(@PrimaryKey var serialNumber: String = "",
                           var deviceName: String? = null,
                           var macAddress: String? = null,
                           var isConnected: Boolean? = false,
                           var isCoordinator: Boolean = false,
                           var rssi: Int = 0,
                           var xBeeMacAddress: String? = null,
                           var deviceType: RangeTestDeviceTypeEnum? = null,
                           @Ignore var bleName: String? = null,
                           @Ignore var isDetected: Boolean = true
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RangeTestDevice> {
            override fun createFromParcel(parcel: Parcel): RangeTestDevice {
                return RangeTestDevice().apply {
                    // serialNumber is written from a non-null property, so the !! holds for
                    // parcels produced by writeToParcel.
                    serialNumber = parcel.readString()!!
                    deviceName = parcel.readString()
                    macAddress = parcel.readString()
                    // A 0 flag means isConnected was null and no value int follows; otherwise the
                    // next int holds the boolean.
                    isConnected = parcel.readInt().let {
                        if (it == 0) null else parcel.readInt() != 0
                    }
                    isCoordinator = parcel.readInt() != 0
                    rssi = parcel.readInt()
                    xBeeMacAddress = parcel.readString()
                    deviceType = parcel.readInt().let { isDeviceTypeNull ->
                        if (isDeviceTypeNull == 0) null else {
                            // The enum is restored by constant name, so renaming a
                            // RangeTestDeviceTypeEnum constant makes valueOf throw on parcels
                            // written before the rename.
                            RangeTestDeviceTypeEnum.valueOf(parcel.readString()!!)
                        }
                    }
                    bleName = parcel.readString()
                    isDetected = parcel.readInt() != 0
                }
            }

            override fun newArray(size: Int): kotlin.Array<RangeTestDevice?> = arrayOfNulls(size)
        }
    }

    /**
     * Builds a new XBee64BitAddress from the stored string on each call, and returns null when
     * xBeeMacAddress is null.
     */
    fun getxBeeMacAddress(): XBee64BitAddress? {
        return this.xBeeMacAddress?.let {
            XBee64BitAddress(it)
        }
    }

    /**
     * Maps rssi linearly so that -100 gives 0 and -26 gives 100, using integer division: -60 gives
     * 40*100/74 = 54. The result is not clamped, so an rssi above -26 gives more than 100 and one
     * below -100 gives a negative value.
     */
    fun getRssiInPercentage(): Int {
        return (this.rssi + 100) * 100 / 74
    }

    /**
     * Only serialNumber is hashed; objects that are equal under equals share serialNumber, so the
     * hash stays consistent even though equals compares more fields.
     */
    override fun hashCode(): Int {
        return serialNumber.hashCode()
    }

    /**
     * Connection state, rssi, the coordinator flag and the XBee and BLE fields are ignored, so the
     * same device with a changed signal still compares equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is RangeTestDevice) {
            other.macAddress == this.macAddress && other.deviceType == this.deviceType
                && other.deviceName == this.deviceName && other.serialNumber == this.serialNumber
        } else false
    }

    /**
     * Lets callers write text in device; the match is case-sensitive, and a null name or MAC
     * counts as no match.
     */
    operator fun contains(text: String):Boolean{
        return this.deviceName?.contains(text) == true || macAddress?.contains(text) == true
    }

    /**
     * Copies every property, including the two that Room does not store; the strings and enum
     * values are immutable, so sharing them keeps the copies independent.
     */
    fun deepCopy() : RangeTestDevice {
        return RangeTestDevice().apply {
            this.serialNumber = this@RangeTestDevice.serialNumber
            this.deviceName = this@RangeTestDevice.deviceName
            this.macAddress = this@RangeTestDevice.macAddress
            this.isConnected = this@RangeTestDevice.isConnected
            this.isCoordinator = this@RangeTestDevice.isCoordinator
            this.rssi = this@RangeTestDevice.rssi
            this.xBeeMacAddress = this@RangeTestDevice.xBeeMacAddress
            this.deviceType = this@RangeTestDevice.deviceType
            this.bleName = this@RangeTestDevice.bleName
            this.isDetected = this@RangeTestDevice.isDetected
        }
    }

    fun isValidRangeTester() : Boolean {
        return bleName?.contains("RngTstr") == true
    }

    /** Trims the device name at its "(" marker. */
    fun getCleanDeviceName(): String? {
        // Cuts only when "(" appears after the first character: "Node (12)" becomes "Node " with
        // its trailing space, while "(12)" or a name without "(" is returned unchanged.
        return if((deviceName?.indexOf("(") ?: -1) > 0) {
            deviceName?.substring(0, deviceName?.indexOf("(") ?: 0)
        } else deviceName
    }

    override fun toString(): String {
        return "RangeTestDevice(serialNumber='$serialNumber', deviceName=$deviceName, macAddress=$macAddress, isConnected=$isConnected, isCoordinator=$isCoordinator, rssi=$rssi, xBeeMacAddress=$xBeeMacAddress, deviceType=$deviceType)"
    }

    override fun describeContents() = 0

    /**
     * The field order here must match createFromParcel exactly, so a new property has to be added
     * at the same position in both methods.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serialNumber)
        parcel.writeString(deviceName)
        parcel.writeString(macAddress)
        if (isConnected == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isConnected!!) 1 else 0)
        }
        parcel.writeInt(if (isCoordinator) 1 else 0)
        parcel.writeInt(rssi)
        parcel.writeString(xBeeMacAddress)
        if (deviceType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(deviceType!!.name)
        }
        parcel.writeString(bleName)
        parcel.writeInt(if(isDetected) 1 else 0)
    }
}
