/*
 * Tags an option with the picker or upload flow it belongs to.
 */
package com.dalvaza.installer.model.data

enum class OptionType {
    NONE,
    GRID_PROFILE_LOCATION_FILTER,
    GRID_PROFILE_COUNTRY,
    GRID_PROFILE_STATE,
    NOTES_FILE_UPLOAD,
    NOTE_IMAGE_LABEL,
    COUNTRY_CODE_SELECT
}
