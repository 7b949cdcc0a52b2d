// Stand-in for the XBee library's classes under com.pelviza.xbee.api (a renamed copy of Digi's
// XBee library that is only partly in the tree). The served com.digi.xbee:xbee-java-library 1.3.1
// does the work; this package hands on to it.
// The Bluetooth password was refused.
package com.pelviza.xbee.api.exceptions;

public class BluetoothAuthenticationException extends XBeeException {
    public BluetoothAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
