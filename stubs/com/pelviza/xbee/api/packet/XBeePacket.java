// Stand-in for the XBee library's classes under com.pelviza.xbee.api (a renamed copy of Digi's
// XBee library that is only partly in the tree). The served com.digi.xbee:xbee-java-library 1.3.1
// does the work; this package hands on to it.
// A received API frame, held as Digi's.
package com.pelviza.xbee.api.packet;

import java.util.LinkedHashMap;

public class XBeePacket {
    private final com.digi.xbee.api.packet.XBeePacket packet;

    public XBeePacket(com.digi.xbee.api.packet.XBeePacket packet) {
        this.packet = packet;
    }

    public com.digi.xbee.api.packet.XBeePacket toDigi() {
        return packet;
    }

    public LinkedHashMap<String, String> getParameters() {
        return packet.getParameters();
    }

    public byte[] getPacketData() {
        return packet.getPacketData();
    }

    public String toPrettyString() {
        return packet.toPrettyString();
    }

    @Override
    public String toString() {
        return packet.toString();
    }
}
