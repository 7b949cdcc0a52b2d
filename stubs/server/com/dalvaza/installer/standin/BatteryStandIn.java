/*
 * Stand-in for a battery (IQ Battery) as the app reaches it over Bluetooth LE for system recovery (XbeeEnsembleDataManager,
 * through com.digi.xbee.api.android and Digi's served library). Placed in reach (placeInReach) with its serial number, state
 * of charge and Bluetooth password, it advertises its serial number; its Bluetooth LE side (GATT, unlock, AT commands)
 * is XBeeBleStandIn's. Its controller answers the app's relay frames (ZbMessage: one byte 0x0a, one byte of length, a
 * ZigbeeMsg) on the radio's serial interface: a request (AppMsgReq) is acknowledged (AppMsgRsp); a poll of its live
 * statistics (dm group 10, its serial) is answered by an ObjModelPollRsp in fragments of 100 bytes, each after the app
 * acknowledged the one before; its record is laid out as stubs/jni/ble-data.c decodes it: its state of charge, and
 * its PCUs' operating state, off (1) until the app has sent the black start's CLI debug commands and then "reset",
 * after which they produce power (5).
 */
package com.dalvaza.installer.standin;

import com.dalvaza.installer.model.data.ble.EnsObjxMessage;
import com.dalvaza.installer.model.data.ble.ZbMessage;
import com.digi.xbee.api.models.XBeeLocalInterface;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class BatteryStandIn extends XBeeBleStandIn {
    private static final int LIVE_STATISTICS = 10, PCUS = 4, FRAGMENT = 100;
    private static final List<String> BLACK_START = List.of("qfle 0x0047B000", "bmuc 45 0", "bmuc 45 1");

    private final int soc;
    /** The CLI debug commands since its last reset. */
    private final List<String> commands = new ArrayList<>();
    /** The fragments of its answer that the app has not yet asked for. */
    private final Queue<byte[]> fragments = new LinkedList<>();
    private volatile boolean recovered;
    private int messages;

    /** A battery with its serial number, Bluetooth address and password, at [soc] percent, read by the phone at [rssi]. */
    public BatteryStandIn(String serial, String address, String password, int soc, int rssi) {
        super(serial, serial, address, password, rssi, XBeeLocalInterface.SERIAL);
        this.soc = soc;
    }

    /** Whether its PCUs came back at its last reset. */
    public boolean recovered() {
        return recovered;
    }

    @Override
    protected synchronized List<byte[]> relay(byte[] data) {
        List<byte[]> answers = new ArrayList<>();
        try {
            if (data.length < 2 || data[0] != 0x0a) return answers;
            ZbMessage.ZigbeeMsg message = ZbMessage.ZigbeeMsg.parseFrom(Arrays.copyOfRange(data, 2, data.length));
            if (message.hasAppMsgRsp()) {
                // The app acknowledged a fragment: the next one follows.
                if (!fragments.isEmpty()) answers.add(fragments.remove());
                return answers;
            }
            EnsObjxMessage.EnsObjMdlMessage request = EnsObjxMessage.EnsObjMdlMessage.parseFrom(message.getAppMsgReq().getPayloadBytes());
            answers.add(frame(ZbMessage.ZigbeeMsg.newBuilder().setAppMsgRsp(ZbMessage.AppMsgRsp.newBuilder().setFragNum(0).setMaxFrags(1))));
            if (request.hasCliDebugReq()) {
                String command = request.getCliDebugReq().getRequest();
                if (command.equals("reset")) {
                    recovered = commands.equals(BLACK_START);
                    commands.clear();
                } else {
                    commands.add(command);
                }
            } else if (request.hasPollReq() && request.getPollReq().getSerialNum().equals(serial)
                    && request.getPollReq().getDmGroupId() == LIVE_STATISTICS) {
                byte[] answer = EnsObjxMessage.EnsObjMdlMessage.newBuilder().setVer(EnsObjxMessage.ProtocolVer.VERSION_1_0)
                        .setTimestamp(System.currentTimeMillis()).setPollRsp(EnsObjxMessage.ObjModelPollRsp.newBuilder()
                                .setDmGroup(LIVE_STATISTICS).setDmRecord(ByteString.copyFrom(record()))).build().toByteArray();
                int count = (answer.length + FRAGMENT - 1) / FRAGMENT;
                fragments.clear();
                for (int i = 0; i < count; i++) {
                    fragments.add(frame(ZbMessage.ZigbeeMsg.newBuilder().setAppMsgReq(ZbMessage.AppMsgReq.newBuilder()
                            .setFragNum(i).setMaxFrags(count).setMaxBytes(answer.length)
                            .setPayloadBytes(ByteString.copyFrom(answer, i * FRAGMENT, Math.min(FRAGMENT, answer.length - i * FRAGMENT))))));
                }
                answers.add(fragments.remove());
            }
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalStateException(serial + " could not read a relay frame", e);
        }
        return answers;
    }

    /** Its live statistics: 32-bit little-endian ints in the layout of stubs/jni/ble-data.c. */
    private byte[] record() {
        ByteBuffer record = ByteBuffer.allocate(4 * (18 + 1 + PCUS * 20 + 5)).order(ByteOrder.LITTLE_ENDIAN);
        // BmuLiveStatistics: the state of charge, then 17 figures it does not report.
        record.putInt(soc).put(new byte[4 * 17]).putInt(PCUS);
        for (int i = 0; i < PCUS; i++) {
            // No serial number digits, the grid connection, 9 measurements, 3 power factors, 4 more measurements,
            // then the operating state and the other operating state.
            record.putInt(0).put(new byte[4 * 17]).putInt(recovered ? 5 : 1).putInt(0);
        }
        // Aggregated power, active PCUs, LED status, grid state, internal state.
        return record.putInt(0).putInt(recovered ? PCUS : 0).putInt(0).putInt(0).putInt(0).array();
    }

    private byte[] frame(ZbMessage.ZigbeeMsg.Builder message) {
        byte[] bytes = message.setVer(ZbMessage.ProtocolVer.VERSION_1_0).setMsgNum(++messages).build().toByteArray();
        byte[] frame = new byte[bytes.length + 2];
        frame[0] = 0x0a;
        frame[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, frame, 2, bytes.length);
        return frame;
    }
}
