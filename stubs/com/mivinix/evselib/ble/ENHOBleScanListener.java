// Stand-in for a missing class of the EVSE library com.mivinix.evselib (a renamed outside library
// that is only partly in the tree):
// the results of a BLE scan.
package com.mivinix.evselib.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public interface ENHOBleScanListener {
    void scanStartFailed();

    void onPeripheralFound(BluetoothDevice device, ScanResult scanResult);

    void scanCompleted();

    void onFailure(Exception e);
}
