package com.dalvaza.installer.model.data

/**
 * An item of a site's equipment list (SiteDataRepo keeps a list of them).
 */
class Equipment
