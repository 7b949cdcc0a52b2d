/*
 * Wraps one of two range-test steps for an XBee BLE device so it can be posted as a Runnable.
 * Which step runs is not passed as a number: it is fixed by which constructor is used. Both
 * constructors take the same six values and differ only in the order of the HashMap and the relay
 * listener. run then calls either runRangeTest or rerunRangeTest with the manager, device,
 * listener, map, test device and producer scope, always in that same order.
 */
package com.dalvaza.installer.utils.service;

import com.digi.xbee.api.android.XBeeBLEDevice;
import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener;
import com.dalvaza.installer.model.data.RangeTestDevice;

import java.util.HashMap;

import kotlinx.coroutines.channels.ProducerScope;

public final class RangeTestRunnable implements Runnable {
    /**
     * Set only by the constructors: 0 selects the first range test and 1 selects a rerun.
     */
    public final int actionId;
    public final ProducerScope scope;
    public final RangeTestManager manager;
    public final XBeeBLEDevice xBeeDevice;
    public final IUserDataRelayReceiveListener relayListener;
    public final HashMap map;
    public final RangeTestDevice rangeTestDevice;

    /**
     * Listener before map selects actionId 0, which starts a range test.
     */
    public RangeTestRunnable(RangeTestManager rangeTestManager, XBeeBLEDevice xBeeBLEDevice, IUserDataRelayReceiveListener iUserDataRelayReceiveListener, HashMap hashMap, RangeTestDevice rangeTestDevice, ProducerScope producerScope) {
        this.actionId = 0;
        this.manager = rangeTestManager;
        this.xBeeDevice = xBeeBLEDevice;
        this.relayListener = iUserDataRelayReceiveListener;
        this.map = hashMap;
        this.rangeTestDevice = rangeTestDevice;
        this.scope = producerScope;
    }

    /**
     * Map before listener selects actionId 1, which reruns a range test. Swapping those two
     * arguments silently picks the other step.
     */
    public RangeTestRunnable(RangeTestManager rangeTestManager, XBeeBLEDevice xBeeBLEDevice, HashMap hashMap, IUserDataRelayReceiveListener iUserDataRelayReceiveListener, RangeTestDevice rangeTestDevice, ProducerScope producerScope) {
        this.actionId = 1;
        this.manager = rangeTestManager;
        this.xBeeDevice = xBeeBLEDevice;
        this.map = hashMap;
        this.relayListener = iUserDataRelayReceiveListener;
        this.rangeTestDevice = rangeTestDevice;
        this.scope = producerScope;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.actionId) {
            case 0:
                RangeTestManager rangeTestManager = this.manager;
                XBeeBLEDevice xBeeBLEDevice = this.xBeeDevice;
                // Both branches pass the listener ahead of the map, whichever constructor order
                // was used.
                RangeTestManager$performRangeTest$2.runRangeTest(rangeTestManager, xBeeBLEDevice, this.relayListener, this.map, this.rangeTestDevice, this.scope);
                return;
            default:
                RangeTestManager rangeTestManager2 = this.manager;
                XBeeBLEDevice xBeeBLEDevice2 = this.xBeeDevice;
                HashMap hashMap = this.map;
                RangeTestManager$performRangeTest$2.rerunRangeTest(rangeTestManager2, xBeeBLEDevice2, this.relayListener, hashMap, this.rangeTestDevice, this.scope);
                return;
        }
    }
}
