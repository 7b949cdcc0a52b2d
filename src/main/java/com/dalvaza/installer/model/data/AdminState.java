/*
 * Three admin states a record can hold: discovered, verified or deleted.
 */
package com.dalvaza.installer.model.data;

public enum AdminState {
    DISCOVERED,
    VERIFIED,
    DELETED,
}
