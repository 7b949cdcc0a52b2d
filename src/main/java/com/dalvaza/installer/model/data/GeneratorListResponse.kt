/*
 * Wraps the generator catalogue Gson parses from JSON and answers lookups over it: the
 * manufacturer names, the models of one manufacturer, and the entry for a manufacturer and model
 * pair. Each lookup treats a null list as empty and walks the entries in list order.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class GeneratorListResponse(
    @SerializedName("generators")
    val generators: List<GeneratorList>?
) {
    data class GeneratorList(
        @SerializedName("id")
        val id: String?,

        @SerializedName("model")
        val model: String?,

        @SerializedName("manufacturer_name")
        val manufacturerName: String?,

        @SerializedName("start_type")
        val startType: String?,

        @SerializedName("generator_type")
        var generatorType: String?,

        @SerializedName("nameplate_rating")
        val nameplateRating: Float?,

        @SerializedName("created")
        val created: String?,

        @SerializedName("updated")
        val updated: String?
    )

    /**
     * Returns the first entry whose manufacturer name and model both equal the arguments, or null
     * when nothing matches.
     */
    fun getGeneratorList(manufacturer: String, model: String): GeneratorList? {
        var generatorList: GeneratorList? = null
        val resultGenerators = generators ?: mutableListOf()
        for (generator in resultGenerators) {
            if (generator?.manufacturerName == manufacturer && generator?.model == model) {
                generatorList = generator
                break
            }
        }
        return generatorList
    }

    /**
     * Keeps manufacturer names in first-seen order without repeats.
     */
    fun getManufacturerList(): ArrayList<String> {
        val manufacturerList = arrayListOf<String>()
        val resultGenerators = generators ?: mutableListOf()
        for (generator in resultGenerators) {
            // Nulls are never added, so contains never finds a null name; such entries reach the
            // let and are skipped there.
            if (manufacturerList.contains(generator?.manufacturerName) != true) {
                generator?.manufacturerName?.let {
                    manufacturerList.add(it)
                }
            }
        }
        return manufacturerList
    }

    /**
     * Collects the distinct models of one manufacturer in first-seen order. For example, entries
     * (A,X), (B,Y), (A,X), (A,Z) with manufacturer A give [X, Z].
     */
    fun getModelList(manufacturer: String): ArrayList<String> {
        val modelList = arrayListOf<String>()
        val resultGenerators = generators ?: mutableListOf()
        for (generator in resultGenerators) {
            if (generator?.manufacturerName == manufacturer && modelList.contains(generator.model) != true) {
                generator.model?.let {
                    modelList.add(it)
                }
            }
        }
        return modelList
    }

    /**
     * Returns the raw list, which may be null.
     */
    fun get(): List<GeneratorList>? {
        return generators
    }
}
