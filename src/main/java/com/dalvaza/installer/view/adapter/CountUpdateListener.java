/*
 * Declares one callback that hands a DeviceCount to its implementer.
 */
package com.dalvaza.installer.view.adapter;

import com.dalvaza.installer.model.data.DeviceCount;

public interface CountUpdateListener {
    void onCountUpdate(DeviceCount deviceCount);
}
