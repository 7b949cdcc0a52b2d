package com.dalvaza.installer.model.data;

/**
 * Ways the Envoy can be connected.
 */
public enum SelroBexType {
    WIFI,
    CELLULAR,
    APMODE;
}
