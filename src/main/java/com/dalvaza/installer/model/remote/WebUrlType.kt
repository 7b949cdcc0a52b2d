/*
 * Names the web pages WebUtils.getUrl can build a URL for.
 */
package com.dalvaza.installer.model.remote

enum class WebUrlType {
    MANAGER_ACCOUNT,
    PEL_SETTINGS,
    STORAGE_CONFIG,
    REPLACE,
    RETURN,
    TARIFF,
    INSTALLER_PLATFORM,
}
