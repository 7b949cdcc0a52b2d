/*
 * Device type names; the constants are mixed case, so name() returns them as written.
 */
package com.dalvaza.installer.model.data;

public enum DeviceTypeName {

    Envoy,
    Encharge,
    Solrovo;

}
