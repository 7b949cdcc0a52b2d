// Stand-in for the XBee library's classes under com.pelviza.xbee.api (a renamed copy of Digi's
// XBee library that is only partly in the tree). The served com.digi.xbee:xbee-java-library 1.3.1
// does the work; this package hands on to it.
// A 64-bit XBee address, held as Digi's (which is final).
package com.pelviza.xbee.api.models;

public final class XBee64BitAddress {
    private final com.digi.xbee.api.models.XBee64BitAddress address;

    public XBee64BitAddress(String address) {
        this.address = new com.digi.xbee.api.models.XBee64BitAddress(address);
    }

    public XBee64BitAddress(byte[] address) {
        this.address = new com.digi.xbee.api.models.XBee64BitAddress(address);
    }

    public XBee64BitAddress(com.digi.xbee.api.models.XBee64BitAddress address) {
        this.address = address;
    }

    public com.digi.xbee.api.models.XBee64BitAddress toDigi() {
        return address;
    }

    public byte[] getValue() {
        return address.getValue();
    }

    public String generateDeviceID() {
        return address.generateDeviceID();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof XBee64BitAddress && address.equals(((XBee64BitAddress) other).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public String toString() {
        return address.toString();
    }
}
