package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class WiFi_SSIDName extends GeneratedMessageLite<WiFi_SSIDName, WiFi_SSIDName.Builder> implements MessageLiteOrBuilder {
    private static final WiFi_SSIDName DEFAULT_INSTANCE;
    private static volatile Parser<WiFi_SSIDName> PARSER = null;
    public static final int SSID_NAME_FIELD_NUMBER = 1;
    private String ssidName_ = "";

    private WiFi_SSIDName() {
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new WiFi_SSIDName();
            case NEW_BUILDER:
                return new Builder(0);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208", new Object[]{"ssidName_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<WiFi_SSIDName> parser = PARSER;
                if (parser == null) {
                    synchronized (WiFi_SSIDName.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<WiFi_SSIDName, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(WiFi_SSIDName.defaultInstance());
        }

        public Builder(int unused) {
            this();
        }

        public Builder setSsidName(String value) {
            copyOnWrite();
            WiFi_SSIDName.applySsidName((WiFi_SSIDName) this.instance, value);
            return this;
        }
    }

    public static void applySsidName(WiFi_SSIDName message, String value) {
        message.setSsidName(value);
    }

    private void setSsidName(String value) {
        value.getClass();
        this.ssidName_ = value;
    }

    public static WiFi_SSIDName defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WiFi_SSIDName getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public String getSsidName() {
        return this.ssidName_;
    }

    static {
        WiFi_SSIDName defaultInstance = new WiFi_SSIDName();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(WiFi_SSIDName.class, defaultInstance);
    }
}
