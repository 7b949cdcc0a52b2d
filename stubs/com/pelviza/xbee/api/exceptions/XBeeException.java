// Stand-in for the XBee library's classes under com.pelviza.xbee.api (a renamed copy of Digi's
// XBee library that is only partly in the tree). The served com.digi.xbee:xbee-java-library 1.3.1
// does the work; this package hands on to it.
// An XBee error; it is Digi's XBeeException.
package com.pelviza.xbee.api.exceptions;

public class XBeeException extends com.digi.xbee.api.exceptions.XBeeException {
    public XBeeException(String message) {
        super(message);
    }

    public XBeeException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The same error under this package's types. */
    public static XBeeException of(com.digi.xbee.api.exceptions.XBeeException e) {
        if (e instanceof XBeeException) {
            return (XBeeException) e;
        }
        if (e instanceof com.digi.xbee.api.exceptions.BluetoothAuthenticationException) {
            return new BluetoothAuthenticationException(e.getMessage(), e);
        }
        return new XBeeException(e.getMessage(), e);
    }
}
