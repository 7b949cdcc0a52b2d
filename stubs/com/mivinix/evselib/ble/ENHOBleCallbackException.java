// Stand-in for a missing class of the EVSE library com.mivinix.evselib (a renamed outside library
// that is only partly in the tree):
// thrown when a BLE callback is answered a second time.
package com.mivinix.evselib.ble;

public class ENHOBleCallbackException extends Exception {
}
