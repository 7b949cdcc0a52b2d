/*
 * Wraps one dry-contact configuration as a body whose single field Gson names dry_contacts.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable

import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponse.ObteRenConfigResponse
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor property.
 */
@Parcelize
data class ObteRenEnvoyConfigPost(
    @SerializedName("dry_contacts")
    var obteRenConfigs: ObteRenConfigResponse,
) : Parcelable
