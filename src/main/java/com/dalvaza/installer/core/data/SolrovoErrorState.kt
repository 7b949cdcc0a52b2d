package com.dalvaza.installer.core.data

import com.google.gson.annotations.SerializedName

/**
 * Data class to hold SolroVo error state data.
 *
 * @property solrovoErrorFlags The error flags state of the SolroVo.
 */
data class SolrovoErrorState(
    @SerializedName("solrovo_error_flags")
    val solrovoErrorFlags: Int = 0
)
