// Stand-in for the Bluetooth part of Digi's XBee Android library (com.digi.xbee.api.android), which
// no registry here serves. The served com.digi.xbee:xbee-java-library 1.3.1 does the work; this
// package hands on to it.
// An XBee reached over Bluetooth Low Energy: Digi's XBeeDevice on a GATT link, which
// authenticates with the Bluetooth password on open(). Errors come out as Digi's exception
// types, but an interface that is not open as com.pelviza.xbee.api's InterfaceNotOpenException.
package com.digi.xbee.api.android;

import android.content.Context;

import com.digi.xbee.api.XBeeDevice;
import com.digi.xbee.api.connection.IConnectionInterface;
import com.digi.xbee.api.exceptions.XBeeException;
import com.digi.xbee.api.listeners.IPacketReceiveListener;
import com.digi.xbee.api.listeners.IUserDataRelayReceiveListener;
import com.digi.xbee.api.models.PowerLevel;
import com.digi.xbee.api.models.XBee64BitAddress;
import com.digi.xbee.api.models.XBeeLocalInterface;
import com.pelviza.xbee.api.exceptions.InterfaceNotOpenException;

import java.util.IdentityHashMap;
import java.util.Map;

public class XBeeBLEDevice {

    private static final class Device extends XBeeDevice {
        Device(IConnectionInterface connectionInterface, String password) {
            super(connectionInterface);
            setBluetoothPassword(password);
        }
    }

    private final Device device;
    // Each add registers a wrapper of its own (a listener added twice hears each frame twice);
    // remove drops the wrapper added last.
    private final Map<IUserDataRelayReceiveListener, IUserDataRelayReceiveListener> relayListeners = new IdentityHashMap<>();
    private final Map<IPacketReceiveListener, IPacketReceiveListener> packetListeners = new IdentityHashMap<>();

    public XBeeBLEDevice(Context context, String deviceAddress, String password) {
        device = new Device(new BleConnectionInterface(context == null ? null : context.getApplicationContext(), deviceAddress), password);
    }

    public void open() throws XBeeException {
        try {
            device.open();
        } catch (XBeeException e) {
            if (device.isOpen()) {
                device.close();
            }
            throw e;
        }
    }

    public void close() {
        device.close();
    }

    public boolean isOpen() {
        return device.isOpen();
    }

    public void sendUserDataRelay(XBeeLocalInterface iface, byte[] data) throws XBeeException {
        try {
            device.sendUserDataRelay(iface, data);
        } catch (com.digi.xbee.api.exceptions.InterfaceNotOpenException e) {
            throw new InterfaceNotOpenException(e.getMessage(), e);
        }
    }

    public void setParameter(String parameter, byte[] value) throws XBeeException {
        try {
            device.setParameter(parameter, value);
        } catch (com.digi.xbee.api.exceptions.InterfaceNotOpenException e) {
            throw new InterfaceNotOpenException(e.getMessage(), e);
        }
    }

    public PowerLevel getPowerLevel() throws XBeeException {
        try {
            return device.getPowerLevel();
        } catch (com.digi.xbee.api.exceptions.InterfaceNotOpenException e) {
            throw new InterfaceNotOpenException(e.getMessage(), e);
        }
    }

    public XBee64BitAddress get64BitAddress() {
        return device.get64BitAddress();
    }

    public void addUserDataRelayListener(IUserDataRelayReceiveListener listener) throws InterfaceNotOpenException {
        IUserDataRelayReceiveListener digi = message -> listener.userDataRelayReceived(message);
        try {
            device.addUserDataRelayListener(digi);
        } catch (com.digi.xbee.api.exceptions.InterfaceNotOpenException e) {
            throw new InterfaceNotOpenException(e.getMessage(), e);
        }
        synchronized (relayListeners) {
            relayListeners.put(listener, digi);
        }
    }

    public void removeUserDataRelayListener(IUserDataRelayReceiveListener listener) {
        IUserDataRelayReceiveListener digi;
        synchronized (relayListeners) {
            digi = relayListeners.remove(listener);
        }
        if (digi != null) {
            device.removeUserDataRelayListener(digi);
        }
    }

    public void addPacketListener(IPacketReceiveListener listener) throws InterfaceNotOpenException {
        IPacketReceiveListener digi = packet -> listener.packetReceived(packet);
        try {
            device.addPacketListener(digi);
        } catch (com.digi.xbee.api.exceptions.InterfaceNotOpenException e) {
            throw new InterfaceNotOpenException(e.getMessage(), e);
        }
        synchronized (packetListeners) {
            packetListeners.put(listener, digi);
        }
    }

    public void removePacketListener(IPacketReceiveListener listener) {
        IPacketReceiveListener digi;
        synchronized (packetListeners) {
            digi = packetListeners.remove(listener);
        }
        if (digi != null) {
            device.removePacketListener(digi);
        }
    }

    @Override
    public String toString() {
        return device.toString();
    }
}
