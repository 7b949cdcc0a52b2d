/*
 * Maps a numeric screen id to the video library tags that are selected by default for that screen.
 * Each constant holds its own list of TagListModel entries, all marked selected.
 * getDefaultTagListWithType returns the list of the constant whose id matches, or a new empty list
 * if none does. The list returned is the constant's own instance, and isSelected is mutable, so a
 * caller that changes a flag changes the default for every later lookup.
 */
package com.dalvaza.installer.view.support.videolibrary.model

enum class DefaultTagMappingEnum(val id: Int, val tagList: List<TagListModel>) {
    SYSTEM_DETAILS_SCREEN(1, listOf(TagListModel("System listing", true))),
    DEVICE_AND_ARRAY(2, listOf(TagListModel("Scan devices", true))),
    SITE_CONFIGURATION(3, listOf(TagListModel("Auxiliary contact", true),TagListModel("DER settings", true),TagListModel("PCS Settings", true))),
    TARIFF(4, listOf(TagListModel("Tariff", true))),
    IQ_GATEWAY_CONNECTIVITY(5, listOf(TagListModel("Gateway Connectivity", true))),
    DEVICE_PROVISIONING(6, listOf(TagListModel("Provisioning", true))),
    /**
     * Gathers the tags of several single-tag entries below, such as PRODUCTION_METER and
     * ESS_UPGRADE, under one screen.
     */
    VALIDATION(7, listOf(TagListModel("Production Meter", true),TagListModel("Consumption Meter", true), TagListModel("ESS Upgrade", true), TagListModel("Functional validation", true),TagListModel("Auxiliary contact", true), TagListModel("Generator Meter", true),)),
    METER_CONFIGURATION(8, listOf(TagListModel("Production Meter", true),TagListModel("Consumption Meter", true), TagListModel("Generator Meter", true), TagListModel("Storage Meter", true))),
    PRODUCTION_METER(9, listOf(TagListModel("Production Meter", true))),
    CONSUMPTION_METER(10, listOf(TagListModel("Consumption Meter", true))),
    ESS_UPGRADE(11, listOf(TagListModel("ESS Upgrade", true))),
    FUNCTIONAL_VALIDATION(12, listOf(TagListModel("Functional Validation", true))),
    AUX_CONTACT_VALIDATION(13, listOf(TagListModel("Auxiliary contact", true))),
    GENERATOR_METER(14, listOf(TagListModel("Generator Meter", true))),
    AUX_CONTACT_CONFIGURATION(15, listOf(TagListModel("Auxiliary contact", true))),
    STORAGE_METER(16, listOf(TagListModel("Storage Meter", true))),


    ;

    companion object {
        /**
         * Scans the constants in order, so ids must stay unique or the first match wins. For
         * example, 8 returns four meter tags, while 0 or 17 returns an empty list.
         */
        fun getDefaultTagListWithType(id: Int): List<TagListModel> {
            for (item in values()) {
                if (id == item.id) {
                    return item.tagList
                }
            }
            return listOf()
        }
    }
}
