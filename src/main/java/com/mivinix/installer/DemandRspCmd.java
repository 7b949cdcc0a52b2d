package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Protobuf type {@code DemandRspCmd}
 */
public final class DemandRspCmd extends GeneratedMessageLite<
            DemandRspCmd, DemandRspCmd.Builder> implements
        MessageLiteOrBuilder {
    public static final int BACKUP_SOC_OVERRIDE_FIELD_NUMBER = 4;
    public static final int CHG_DISCHARGE_RATE_FIELD_NUMBER = 3;
    public static final int DELAYINMINS_FIELD_NUMBER = 5;
    public static final int DURATION_MIN_FIELD_NUMBER = 2;
    public static final int MODE_FIELD_NUMBER = 1;
    private int backupSocOverride_;
    private int chgDischargeRate_;
    private int delayInMins_;
    private int durationMin_;
    private int mode_;

    private DemandRspCmd() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new DemandRspCmd();
            }
            case NEW_BUILDER: {
                return new Builder(0);
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "mode_",
                        "durationMin_",
                        "chgDischargeRate_",
                        "backupSocOverride_",
                        "delayInMins_",
                };
                String info =
                        "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\f\u0002"
                                +
                                "\u0004\u0003\u0004\u0004\u0004\u0005\u0004";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<DemandRspCmd> parser = PARSER;
                if (parser == null) {
                    synchronized (DemandRspCmd.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Protobuf type {@code DemandRspCmd}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    DemandRspCmd, Builder> implements
            MessageLiteOrBuilder {
        // Construct using com.mivinix.installer.DemandRspCmd.newBuilder()
        private Builder() {
            super(DemandRspCmd.getDefaultInstance());
        }

        public Builder(int i) {
            this();
        }
    }

    private static final DemandRspCmd DEFAULT_INSTANCE;

    static {
        DemandRspCmd defaultInstance = new DemandRspCmd();
        GeneratedMessageLite.registerDefaultInstance(
                DemandRspCmd.class, defaultInstance);
        DEFAULT_INSTANCE = defaultInstance;
    }

    public static DemandRspCmd getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<DemandRspCmd> PARSER;
}
