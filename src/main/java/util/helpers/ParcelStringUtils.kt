package util.helpers

import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView

/**
 * Parcel writes of a presence flag followed by the value, and text set from three joined parts;
 * shared by the Parcelable models and a few screens.
 */
object ParcelStringUtils {

    /** Writes [flag] (the presence marker the reader checks) and then the value as 1 or 0. */
    @JvmStatic
    fun writeBoolean(parcel: Parcel, flag: Int, value: Boolean) {
        parcel.writeInt(flag)
        parcel.writeInt(if (value) 1 else 0)
    }

    @JvmStatic
    fun writeDouble(parcel: Parcel, flag: Int, value: Double) {
        parcel.writeInt(flag)
        parcel.writeDouble(value)
    }

    @JvmStatic
    fun writeLong(parcel: Parcel, flag: Int, value: Long) {
        parcel.writeInt(flag)
        parcel.writeLong(value)
    }

    /** Reads one item with [creator] into [list]; returns [index] advanced by [step]. */
    @JvmStatic
    fun <T : Parcelable> readParcelableInto(
        creator: Parcelable.Creator<T>,
        parcel: Parcel,
        list: MutableList<T>,
        index: Int,
        step: Int
    ): Int {
        list.add(creator.createFromParcel(parcel))
        return index + step
    }

    /** Shows [first], [second] and [third] joined in [textView]. */
    @JvmStatic
    fun setTextConcat(first: String?, second: String?, third: String?, textView: TextView) {
        textView.text = "${first.orEmpty()}${second.orEmpty()}${third.orEmpty()}"
    }

    @JvmStatic
    fun setAppCompatTextConcat(first: String?, second: String?, third: String?, textView: TextView) {
        setTextConcat(first, second, third, textView)
    }
}
