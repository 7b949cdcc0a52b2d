// Stand-in for the ObteRenConfCmd message of the com.mivinix installer protocol (protobuf-lite), which no
// registry here serves and the tree does not hold. CommandMsg names it as one of its payload
// types; its fields are not known here, so it declares none and keeps what it receives as
// unknown fields (written back unchanged).
package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ObteRenConfCmd extends GeneratedMessageLite<ObteRenConfCmd, ObteRenConfCmd.Builder> implements MessageLiteOrBuilder {
    private static final ObteRenConfCmd DEFAULT_INSTANCE;
    private static volatile Parser<ObteRenConfCmd> PARSER = null;

    private ObteRenConfCmd() {
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ObteRenConfCmd();
            case NEW_BUILDER:
                return new Builder(0);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ObteRenConfCmd> parser = PARSER;
                if (parser == null) {
                    synchronized (ObteRenConfCmd.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<ObteRenConfCmd, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(ObteRenConfCmd.DEFAULT_INSTANCE);
        }

        public Builder(int unused) {
            this();
        }
    }

    public static ObteRenConfCmd getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ObteRenConfCmd parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    static {
        ObteRenConfCmd defaultInstance = new ObteRenConfCmd();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(ObteRenConfCmd.class, defaultInstance);
    }
}
