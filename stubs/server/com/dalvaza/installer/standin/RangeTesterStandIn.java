/*
 * Stand-in for a range tester: the XBee radio an installer sets beside a gateway or a battery for the range test, which
 * the app reaches over Bluetooth LE (RangeTestManager, through com.digi.xbee.api.android and Digi's served library).
 * Placed in reach (placeInReach), it is in the host's (Robolectric's) LE scan as "<serial> RngTstr"; its Bluetooth LE
 * side (GATT, unlock, AT commands) is XBeeBleStandIn's, and it answers the range test's user data relay requests (link
 * key, PAN ID, reset, discovery, results) and the AT settings CE, DC, CB, AC, WR, NR. At a reset it joins the network
 * its PAN ID and link key make. A coordinator (CE 1) lists the testers of its network and reports, for each of the
 * others, the loopback packets sent and echoed since both joined (ten a second on the host's clock) at the signal the
 * tester was placed at. One that is not answering (answering(false)) connects and unlocks but ignores what it is asked
 * to set.
 */
package com.dalvaza.installer.standin;

import android.os.SystemClock;

import com.digi.xbee.api.models.XBeeLocalInterface;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RangeTesterStandIn extends XBeeBleStandIn {
    private static final byte GET_RESULTS = 0x05, RESET = 0x07, DISCOVERY = 0x09, LINK_KEY = 0x0B, PAN_ID = 0x0D;
    /** The testers placed in this run: the radios a coordinator's network can hold. */
    private static final List<RangeTesterStandIn> PLACED = new CopyOnWriteArrayList<>();

    private volatile byte[] panId = new byte[0];
    private volatile byte[] linkKey = new byte[0];
    /** The network (PAN ID and link key) joined at the last reset, and when; null while in none. */
    private volatile String network;
    private volatile long joinedAt;

    /** A tester with its serial number, Bluetooth address and password, placed where the phone reads it at [rssi]. */
    public RangeTesterStandIn(String serial, String address, String password, int rssi) {
        super(serial, serial + " RngTstr", address, password, rssi, XBeeLocalInterface.MICROPYTHON);
    }

    @Override
    public void placeInReach() {
        super.placeInReach();
        PLACED.add(this);
    }

    /** Its XBee 64-bit address, as SH and SL give it. */
    public String xbeeAddress() {
        return String.format("%016X", xbeeAddress);
    }

    @Override
    protected void set(String command) {
        if (command.equals("NR")) network = null;
    }

    /** A range test request relayed to the tester's application, and its answers. */
    @Override
    protected List<byte[]> relay(byte[] data) {
        List<byte[]> answers = new ArrayList<>();
        if (!answering || data.length == 0) return answers;
        switch (data[0]) {
            case LINK_KEY:
                linkKey = Arrays.copyOfRange(data, 2, 2 + data[1]);
                answers.add(new byte[]{(byte) (LINK_KEY + 1), 0});
                break;
            case PAN_ID:
                panId = Arrays.copyOfRange(data, 2, 2 + data[1]);
                answers.add(new byte[]{(byte) (PAN_ID + 1), 0});
                break;
            case RESET:
                // It restarts into the network of its settings; a restarting radio answers nothing.
                network = new BigInteger(1, concat(panId, linkKey)).toString(16);
                joinedAt = SystemClock.uptimeMillis();
                break;
            case DISCOVERY:
                List<RangeTesterStandIn> members = members();
                ByteBuffer found = ByteBuffer.allocate(2 + 8 * members.size()).put((byte) (DISCOVERY + 1)).put((byte) members.size());
                for (RangeTesterStandIn member : members) found.putLong(member.xbeeAddress);
                answers.add(found.array());
                break;
            case GET_RESULTS:
                List<RangeTesterStandIn> nodes = members();
                nodes.remove(this);
                for (int i = 0; i < nodes.size(); i++) {
                    RangeTesterStandIn node = nodes.get(i);
                    int sent = (int) ((SystemClock.uptimeMillis() - Math.max(joinedAt, node.joinedAt)) / 100);
                    answers.add(ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN).put((byte) (GET_RESULTS + 1)).put((byte) 0)
                            .put((byte) nodes.size()).order(ByteOrder.BIG_ENDIAN).putLong(xbeeAddress).put((byte) nodes.size())
                            .put((byte) i).putLong(node.xbeeAddress).order(ByteOrder.LITTLE_ENDIAN).putInt(sent)
                            .putInt(node.answering ? sent : 0).put((byte) node.rssi).array());
                }
                break;
            default:
                break;
        }
        return answers;
    }

    /** The testers in this coordinator's network, itself first; none when it is no coordinator or in no network. */
    private List<RangeTesterStandIn> members() {
        List<RangeTesterStandIn> members = new ArrayList<>();
        if (network == null || !Arrays.equals(settings.get("CE"), new byte[]{1})) return members;
        members.add(this);
        for (RangeTesterStandIn tester : PLACED) {
            if (tester != this && network.equals(tester.network)) members.add(tester);
        }
        return members;
    }
}
