package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Protobuf type {@code ObteRenConf}
 */
public final class ObteRenConf extends GeneratedMessageLite<
            ObteRenConf, ObteRenConf.Builder> implements
        MessageLiteOrBuilder {
    public static final int BLACK_START_RETRIES_FIELD_NUMBER = 15;
    public static final int END_TIME_FIELD_NUMBER = 13;
    public static final int GEN_ACTION_FIELD_NUMBER = 5;
    public static final int GRID_ACTION_FIELD_NUMBER = 3;
    public static final int ID_FIELD_NUMBER = 1;
    public static final int LOAD_NAME_FIELD_NUMBER = 7;
    public static final int MICRO_GRID_ACTION_FIELD_NUMBER = 4;
    public static final int MODE_FIELD_NUMBER = 8;
    public static final int M_OVERRIDE_FIELD_NUMBER = 16;
    public static final int OVERRIDE_FIELD_NUMBER = 6;
    public static final int PRIORITY_FIELD_NUMBER = 14;
    public static final int PV_SERIAL_NB_FIELD_NUMBER = 11;
    public static final int SOC_HIGH_FIELD_NUMBER = 10;
    public static final int SOC_LOW_FIELD_NUMBER = 9;
    public static final int START_TIME_FIELD_NUMBER = 12;
    public static final int TYPE_FIELD_NUMBER = 2;
    private int blackStartRetries_;
    private int endTime_;
    private int genAction_;
    private int gridAction_;
    private int id_;
    private int mOverride_;
    private int microGridAction_;
    private int mode_;
    private int override_;
    private int priority_;
    private int socHigh_;
    private int socLow_;
    private int startTime_;
    private int type_;
    private String loadName_ = "";
    private Internal.ProtobufList<String> pvSerialNb_ = GeneratedMessageLite.emptyProtobufList();

    private ObteRenConf() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ObteRenConf();
            }
            case NEW_BUILDER: {
                return new Builder(0);
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "id_",
                        "type_",
                        "gridAction_",
                        "microGridAction_",
                        "genAction_",
                        "override_",
                        "loadName_",
                        "mode_",
                        "socLow_",
                        "socHigh_",
                        "pvSerialNb_",
                        "startTime_",
                        "endTime_",
                        "priority_",
                        "blackStartRetries_",
                        "mOverride_",
                };
                String info =
                        "\u0000\u0010\u0000\u0000\u0001\u0010\u0010\u0000\u0001\u0000\u0001\f\u0002"
                                +
                                "\f\u0003\f\u0004\f\u0005\f\u0006\f\u0007\u0208\b\f\t\u000b\n\u000b\u000b"
                                +
                                "\u021a\f\u000b\r\u000b\u000e\u000b\u000f\u000b\u0010\f";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<ObteRenConf> parser = PARSER;
                if (parser == null) {
                    synchronized (ObteRenConf.class) {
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
     * Protobuf type {@code ObteRenConf}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    ObteRenConf, Builder> implements
            MessageLiteOrBuilder {
        // Construct using com.mivinix.installer.ObteRenConf.newBuilder()
        private Builder() {
            super(ObteRenConf.getDefaultInstance());
        }

        public Builder(int i) {
            this();
        }
    }

    private static final ObteRenConf DEFAULT_INSTANCE;

    static {
        ObteRenConf defaultInstance = new ObteRenConf();
        GeneratedMessageLite.registerDefaultInstance(
                ObteRenConf.class, defaultInstance);
        DEFAULT_INSTANCE = defaultInstance;
    }

    public static ObteRenConf getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<ObteRenConf> PARSER;
}
