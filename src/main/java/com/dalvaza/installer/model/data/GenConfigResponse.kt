/*
 * Holds one generator's configuration as Gson maps it from JSON keys onto mutable nullable
 * properties. The no-arg constructor runs first, so any key missing from the payload leaves that
 * property at its initial value.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

class GenConfigResponse {

    @SerializedName("manufacturer")
    var manufacturer: String? = null

    @SerializedName("model")
    var model: String? = null

    @SerializedName("generator_id")
    var id: String? = null

    @SerializedName("max_cont_gen_amps")
    var maxContGenAmps: Float? = null

    @SerializedName("start_method")
    var startType: String? = null

    @SerializedName("gen_type")
    var generatorType: String? = null

    @SerializedName("name_plate_rating_wat")
    var namplateRating: Float? = null

    @SerializedName("warm_up_mins")
    var warmUpMins: Int? = null

    @SerializedName("cool_down_mins")
    var coolDownMins: Int? = null

    /**
     * Unlike the properties above, the last three start non-null. A payload that omits them keeps
     * 100, 0 and true in place.
     */
    @SerializedName("max_gen_efficiency_perc")
    var maxGenEfficiency: Int? = 100

    @SerializedName("min_gen_loading_perc")
    var minGenEfficiency: Int? = 0

    @SerializedName("charge_from_generator")
    var chargeFromGen: Boolean? = true

}
