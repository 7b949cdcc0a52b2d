package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * How many active and retired microinverters the cloud holds for a site; SiteDataRepo pages the
 * inverter lists until the local counts match these.
 */
data class ExpectedInvertersCount(
    @SerializedName("active") var active: Int? = null,
    @SerializedName("retired") var retired: Int? = null
)
