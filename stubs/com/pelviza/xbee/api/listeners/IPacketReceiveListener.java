// Stand-in for the XBee library's classes under com.pelviza.xbee.api (a renamed copy of Digi's
// XBee library that is only partly in the tree). The served com.digi.xbee:xbee-java-library 1.3.1
// does the work; this package hands on to it.
// Told of each API frame the device sends.
package com.pelviza.xbee.api.listeners;

import com.pelviza.xbee.api.packet.XBeePacket;

public interface IPacketReceiveListener {
    void packetReceived(XBeePacket receivedPacket);
}
