// Stand-in for the XBee library's InterfaceNotOpenException, kept under this package: Digi's served
// com.digi.xbee.api.exceptions.InterfaceNotOpenException is unchecked, while this one is a Digi
// XBeeException, which the app's handlers of XBeeException catch; XBeeBLEDevice throws it in place
// of Digi's.
// The connection to the device is not open.
package com.pelviza.xbee.api.exceptions;

import com.digi.xbee.api.exceptions.XBeeException;

public class InterfaceNotOpenException extends XBeeException {
    public InterfaceNotOpenException(String message, Throwable cause) {
        super(message, cause);
    }
}
