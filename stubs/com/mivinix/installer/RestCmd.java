// Stand-in for the RestCmd message of the com.mivinix installer protocol (protobuf-lite), which no
// registry here serves and the tree does not hold. CommandMsg names it as one of its payload
// types; its fields are not known here, so it declares none and keeps what it receives as
// unknown fields (written back unchanged).
package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class RestCmd extends GeneratedMessageLite<RestCmd, RestCmd.Builder> implements MessageLiteOrBuilder {
    private static final RestCmd DEFAULT_INSTANCE;
    private static volatile Parser<RestCmd> PARSER = null;

    private RestCmd() {
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new RestCmd();
            case NEW_BUILDER:
                return new Builder(0);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<RestCmd> parser = PARSER;
                if (parser == null) {
                    synchronized (RestCmd.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<RestCmd, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(RestCmd.DEFAULT_INSTANCE);
        }

        public Builder(int unused) {
            this();
        }
    }

    public static RestCmd getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static RestCmd parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    static {
        RestCmd defaultInstance = new RestCmd();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(RestCmd.class, defaultInstance);
    }
}
