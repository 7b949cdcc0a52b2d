// Stand-in for the XBee library's classes under com.pelviza.xbee.api (a renamed copy of Digi's
// XBee library that is only partly in the tree). The served com.digi.xbee:xbee-java-library 1.3.1
// does the work; this package hands on to it.
// The local interfaces of an XBee, mapped onto Digi's.
package com.pelviza.xbee.api.models;

public enum XBeeLocalInterface {
    SERIAL,
    BLUETOOTH,
    MICROPYTHON,
    UNKNOWN;

    public com.digi.xbee.api.models.XBeeLocalInterface toDigi() {
        return com.digi.xbee.api.models.XBeeLocalInterface.valueOf(name());
    }

    public static XBeeLocalInterface of(com.digi.xbee.api.models.XBeeLocalInterface digi) {
        return digi == null ? UNKNOWN : valueOf(digi.name());
    }
}
