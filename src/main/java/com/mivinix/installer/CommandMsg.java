package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class CommandMsg extends GeneratedMessageLite<
                CommandMsg, CommandMsg.Builder> implements
        MessageLiteOrBuilder {
    private CommandMsg() {
    }
    public enum PayloadCase {
        REPORTCTL(4),
        INTERTIECTL(5),
        TOU(6),
        TASK(7),
        LIVE_DEBUG(8),
        GEN_RELAY_CTL(9),
        DRY_CONTACT_CONF(10),
        DEMAND_RESP_CTRL(11),
        TUNNEL_CONTROL(12),
        REST_REQ(13),
        FFT_CTL(14),
        WIFI_SSID_LIST_REQ(15),
        WIFI_SSID_LIST_RSP(16),
        WIFI_SSID_SELECT(17),
        WIFI_SSID_ACK(18),
        PAYLOAD_NOT_SET(0);
        private final int value;
        private PayloadCase(int value) {
            this.value = value;
        }
        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static PayloadCase valueOf(int value) {
            return forNumber(value);
        }

        public static PayloadCase forNumber(int value) {
            switch (value) {
                case 4: return REPORTCTL;
                case 5: return INTERTIECTL;
                case 6: return TOU;
                case 7: return TASK;
                case 8: return LIVE_DEBUG;
                case 9: return GEN_RELAY_CTL;
                case 10: return DRY_CONTACT_CONF;
                case 11: return DEMAND_RESP_CTRL;
                case 12: return TUNNEL_CONTROL;
                case 13: return REST_REQ;
                case 14: return FFT_CTL;
                case 15: return WIFI_SSID_LIST_REQ;
                case 16: return WIFI_SSID_LIST_RSP;
                case 17: return WIFI_SSID_SELECT;
                case 18: return WIFI_SSID_ACK;
                case 0: return PAYLOAD_NOT_SET;
                default: return null;
            }
        }
        public int getNumber() {
            return this.value;
        }
    };

    public static final int MSG_TYPE_FIELD_NUMBER = 1;
    private int msgType_;
    /**
     * <pre>
     * message type
     * </pre>
     *
     * <code>.CommandType msg_type = 1;</code>
     * @param value The msgType to set.
     */
    private void setMsgType(CommandType value) {
        msgType_ = value.getNumber();
    }

    public static final int PROTOCOL_VERSION_FIELD_NUMBER = 2;
    private int protocolVersion_;
    /**
     * <pre>
     * protocol version
     * </pre>
     *
     * <code>int32 protocol_version = 2;</code>
     * @param value The protocolVersion to set.
     */
    private void setProtocolVersion(int value) {

        protocolVersion_ = value;
    }

    public static final int MSG_ID_FIELD_NUMBER = 3;
    private long msgId_;
    /**
     * <pre>
     * message id
     * </pre>
     *
     * <code>uint64 msg_id = 3;</code>
     * @param value The msgId to set.
     */
    private void setMsgId(long value) {

        msgId_ = value;
    }

    public static final int REPORTCTL_FIELD_NUMBER = 4;

    public static final int INTERTIECTL_FIELD_NUMBER = 5;

    public static final int TOU_FIELD_NUMBER = 6;

    public static final int TASK_FIELD_NUMBER = 7;

    public static final int LIVE_DEBUG_FIELD_NUMBER = 8;

    public static final int GEN_RELAY_CTL_FIELD_NUMBER = 9;

    public static final int DRY_CONTACT_CONF_FIELD_NUMBER = 10;

    public static final int DEMAND_RESP_CTRL_FIELD_NUMBER = 11;

    public static final int TUNNEL_CONTROL_FIELD_NUMBER = 12;

    public static final int REST_REQ_FIELD_NUMBER = 13;

    public static final int FFT_CTL_FIELD_NUMBER = 14;

    public static final int WIFI_SSID_LIST_REQ_FIELD_NUMBER = 15;
    /**
     * <code>.WiFi_SSIDListReq wifi_ssid_list_req = 15;</code>
     */
    private void setWifiSsidListReq(WiFi_SSIDListReq value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 15;
    }

    public static final int WIFI_SSID_LIST_RSP_FIELD_NUMBER = 16;
    /**
     * <code>.WiFi_SSIDListRes wifi_ssid_list_rsp = 16;</code>
     * @return The wifiSsidListRsp.
     */
    public WiFi_SSIDListRes getWifiSsidListRsp() {
        if (payloadCase_ == 16) {
            return (WiFi_SSIDListRes) payload_;
        }
        return WiFi_SSIDListRes.getDefaultInstance();
    }

    public static final int WIFI_SSID_SELECT_FIELD_NUMBER = 17;
    /**
     * <code>.WiFi_SSIDSelect wifi_ssid_select = 17;</code>
     */
    private void setWifiSsidSelect(WiFi_SSIDSelect value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 17;
    }

    public static final int WIFI_SSID_ACK_FIELD_NUMBER = 18;
    /**
     * <code>.WiFi_SSIDSelectAck wifi_ssid_ack = 18;</code>
     * @return The wifiSsidAck.
     */
    public WiFi_SSIDSelectAck getWifiSsidAck() {
        if (payloadCase_ == 18) {
            return (WiFi_SSIDSelectAck) payload_;
        }
        return WiFi_SSIDSelectAck.getDefaultInstance();
    }

    private int payloadCase_ = 0;
    private Object payload_;
    public PayloadCase
    getPayloadCase() {
        return PayloadCase.forNumber(
                payloadCase_);
    }

    public static CommandMsg parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static com.mivinix.installer.CommandMsg.Builder newBuilder() {
        return (com.mivinix.installer.CommandMsg.Builder) DEFAULT_INSTANCE.createBuilder();
    }
    /**
     * Protobuf type {@code CommandMsg}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    com.mivinix.installer.CommandMsg, com.mivinix.installer.CommandMsg.Builder> implements
            MessageLiteOrBuilder {
        // Construct using com.mivinix.installer.CommandMsg.newBuilder()
        private Builder() {
            super(com.mivinix.installer.CommandMsg.DEFAULT_INSTANCE);
        }

        public Builder(int i) {
            this();
        }


        /**
         * <pre>
         * message type
         * </pre>
         *
         * <code>.CommandType msg_type = 1;</code>
         * @param value The msgType to set.
         */
        public com.mivinix.installer.CommandMsg.Builder setMsgType(CommandType value) {
            copyOnWrite();
            withMsgType(instance, value);
            return this;

        }

        public static void withMsgType(CommandMsg instance, CommandType value) {
            instance.setMsgType(value);
        }

        public static void withProtocolVersion(CommandMsg instance, int value) {
            instance.setProtocolVersion(value);
        }

        /**
         * <pre>
         * protocol version
         * </pre>
         *
         * <code>int32 protocol_version = 2;</code>
         * @param value The protocolVersion to set.
         */
        public com.mivinix.installer.CommandMsg.Builder setProtocolVersion(int value) {
            copyOnWrite();
            withProtocolVersion(instance, value);
            return this;

        }

        public static void withMsgId(CommandMsg instance, long value) {
            instance.setMsgId(value);
        }

        /**
         * <pre>
         * message id
         * </pre>
         *
         * <code>uint64 msg_id = 3;</code>
         * @param value The msgId to set.
         */
        public com.mivinix.installer.CommandMsg.Builder setMsgId(long value) {
            copyOnWrite();
            withMsgId(instance, value);
            return this;

        }

        public static void withWifiSsidListReq(CommandMsg instance, WiFi_SSIDListReq value) {
            instance.setWifiSsidListReq(value);
        }

        /**
         * <code>.WiFi_SSIDListReq wifi_ssid_list_req = 15;</code>
         */
        public com.mivinix.installer.CommandMsg.Builder setWifiSsidListReq(WiFi_SSIDListReq value) {
            copyOnWrite();
            withWifiSsidListReq(instance, value);
            return this;

        }

        public static void withWifiSsidSelect(CommandMsg instance, com.mivinix.installer.WiFi_SSIDSelect value) {
            instance.setWifiSsidSelect(value);
        }

        /**
         * <code>.WiFi_SSIDSelect wifi_ssid_select = 17;</code>
         */
        public com.mivinix.installer.CommandMsg.Builder setWifiSsidSelect(
                com.mivinix.installer.WiFi_SSIDSelect.Builder builderForValue) {
            copyOnWrite();
            withWifiSsidSelect(instance, builderForValue.build());
            return this;

        }
    }

    public static com.mivinix.installer.CommandMsg getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new com.mivinix.installer.CommandMsg();
            }
            case NEW_BUILDER: {
                return new com.mivinix.installer.CommandMsg.Builder(0);
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "payload_",
                        "payloadCase_",
                        "msgType_",
                        "protocolVersion_",
                        "msgId_",
                        com.mivinix.installer.ReportCtrlCmd.class,
                        com.mivinix.installer.IntertieCtrlCmd.class,
                        com.mivinix.installer.StorageTouCmd.class,
                        com.mivinix.installer.TaskWaitingCmd.class,
                        com.mivinix.installer.LiveDebugCmd.class,
                        com.mivinix.installer.GenRelayCtrlCmd.class,
                        com.mivinix.installer.ObteRenConfCmd.class,
                        com.mivinix.installer.DemandRspCmd.class,
                        com.mivinix.installer.TunnelCtrlCmd.class,
                        com.mivinix.installer.RestCmd.class,
                        com.mivinix.installer.FftCtrlCmd.class,
                        com.mivinix.installer.WiFi_SSIDListReq.class,
                        com.mivinix.installer.WiFi_SSIDListRes.class,
                        com.mivinix.installer.WiFi_SSIDSelect.class,
                        com.mivinix.installer.WiFi_SSIDSelectAck.class,
                };
                String info =
                        "\u0000\u0012\u0001\u0000\u0001\u0012\u0012\u0000\u0000\u0000\u0001\f\u0002"
                                +
                                "\u0004\u0003\u0003\u0004<\u0000\u0005<\u0000\u0006<\u0000\u0007<\u0000\b<"
                                +
                                "\u0000\t<\u0000\n<\u0000\u000b<\u0000\f<\u0000\r<\u0000\u000e<\u0000\u000f"
                                +
                                "<\u0000\u0010<\u0000\u0011<\u0000\u0012<\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<com.mivinix.installer.CommandMsg> parser = PARSER;
                if (parser == null) {
                    synchronized (com.mivinix.installer.CommandMsg.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return Byte.valueOf((byte) 1);
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static final com.mivinix.installer.CommandMsg DEFAULT_INSTANCE;

    static {
        com.mivinix.installer.CommandMsg defaultInstance = new com.mivinix.installer.CommandMsg();
        GeneratedMessageLite.registerDefaultInstance(
                CommandMsg.class, defaultInstance);
        DEFAULT_INSTANCE = defaultInstance;
    }

    private static volatile Parser<CommandMsg> PARSER;

}
