package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class TunnelCtrlCmd extends GeneratedMessageLite<TunnelCtrlCmd, TunnelCtrlCmd.Builder> implements MessageLiteOrBuilder {
    private static final TunnelCtrlCmd DEFAULT_INSTANCE;
    public static final int MODE_FIELD_NUMBER = 1;
    private static volatile Parser<TunnelCtrlCmd> PARSER = null;
    public static final int SERVER_NAME_FIELD_NUMBER = 2;
    public static final int SERVER_PORT_FIELD_NUMBER = 3;
    private int mode_;
    private int serverPort_;
    private String serverName_ = "";

    private TunnelCtrlCmd() {
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new TunnelCtrlCmd();
            case NEW_BUILDER:
                return new Builder(0);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\f\u0002\u0208\u0003\u000b", new Object[]{"mode_", "serverName_", "serverPort_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<TunnelCtrlCmd> parser = PARSER;
                if (parser == null) {
                    synchronized (TunnelCtrlCmd.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends GeneratedMessageLite.Builder<TunnelCtrlCmd, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(TunnelCtrlCmd.DEFAULT_INSTANCE);
        }

        public Builder(int unused) {
            this();
        }
    }

    public static TunnelCtrlCmd getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        TunnelCtrlCmd defaultInstance = new TunnelCtrlCmd();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(TunnelCtrlCmd.class, defaultInstance);
    }
}
