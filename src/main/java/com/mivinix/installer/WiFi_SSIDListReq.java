package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class WiFi_SSIDListReq extends GeneratedMessageLite<WiFi_SSIDListReq, WiFi_SSIDListReq.Builder> implements MessageLiteOrBuilder {
    private static final WiFi_SSIDListReq DEFAULT_INSTANCE;
    private static volatile Parser<WiFi_SSIDListReq> PARSER = null;
    public static final int STATUS_FIELD_NUMBER = 1;
    private int status_;

    private WiFi_SSIDListReq() {
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new WiFi_SSIDListReq();
            case NEW_BUILDER:
                return new Builder(0);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\f", new Object[]{"status_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<WiFi_SSIDListReq> parser = PARSER;
                if (parser == null) {
                    synchronized (WiFi_SSIDListReq.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<WiFi_SSIDListReq, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(WiFi_SSIDListReq.defaultInstance());
        }

        public Builder(int unused) {
            this();
        }

        public Builder setStatus(WiFi_SSIDStatus value) {
            copyOnWrite();
            WiFi_SSIDListReq.applyStatus((WiFi_SSIDListReq) this.instance, value);
            return this;
        }
    }

    public static void applyStatus(WiFi_SSIDListReq message, WiFi_SSIDStatus value) {
        message.setStatus(value);
    }

    private void setStatus(WiFi_SSIDStatus value) {
        this.status_ = value.getNumber();
    }

    public static WiFi_SSIDListReq defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    static {
        WiFi_SSIDListReq defaultInstance = new WiFi_SSIDListReq();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(WiFi_SSIDListReq.class, defaultInstance);
    }
}
