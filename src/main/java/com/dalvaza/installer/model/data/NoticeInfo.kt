package com.dalvaza.installer.model.data

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One banner notice from the cloud (text or image), kept in the NoticeInfo table with the read
 * flags of this phone.
 */
@Parcelize
@Entity(tableName = "NoticeInfo")
data class NoticeInfo(
    @PrimaryKey @SerializedName("id") var id: Int = 0,
    @SerializedName("message") var message: String? = null,
    @SerializedName("start_date") var startDate: String? = null,
    @SerializedName("end_date") var endDate: String? = null,
    @SerializedName("created_at") var createdAt: String? = null,
    @SerializedName("updated_at") var updatedAt: String? = null,
    @SerializedName("locale") var locale: String? = null,
    @SerializedName("applications") var applications: Int = 0,
    @SerializedName("dismissable") var dismissable: Boolean = false,
    @SerializedName("status") var status: String? = null,
    @SerializedName("notice_type") var noticeType: Int = 0,
    @SerializedName("country_code") var countryCode: String? = null,
    @SerializedName("image_href") var imageHref: String? = null,
    @SerializedName("image_lg_url") var imageLgUrl: String? = null,
    @SerializedName("image_md_url") var imageMdUrl: String? = null,
    @SerializedName("image_sm_url") var imageSmUrl: String? = null,
    @LocalField var isReadInMain: Boolean = false,
    @LocalField var isRead: Boolean = false,
) : Parcelable {
    /** The same flag as [isReadInMain], under the name the banner screen sets. */
    var readInMain: Boolean
        @JvmName("readInMainValue") get() = isReadInMain
        @JvmName("readInMainValue") set(value) { isReadInMain = value }
}
