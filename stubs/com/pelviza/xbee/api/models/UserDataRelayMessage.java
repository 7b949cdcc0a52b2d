// Stand-in for the XBee library's classes under com.pelviza.xbee.api (a renamed copy of Digi's
// XBee library that is only partly in the tree). The served com.digi.xbee:xbee-java-library 1.3.1
// does the work; this package hands on to it.
// Data relayed from an interface of the XBee; it is Digi's UserDataRelayMessage.
package com.pelviza.xbee.api.models;

public class UserDataRelayMessage extends com.digi.xbee.api.models.UserDataRelayMessage {
    public UserDataRelayMessage(com.digi.xbee.api.models.UserDataRelayMessage message) {
        super(message.getSourceInterface(), message.getData());
    }

    public XBeeLocalInterface getLocalInterface() {
        return XBeeLocalInterface.of(getSourceInterface());
    }
}
