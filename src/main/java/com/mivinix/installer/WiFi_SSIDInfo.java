package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class WiFi_SSIDInfo extends GeneratedMessageLite<WiFi_SSIDInfo, WiFi_SSIDInfo.Builder> implements MessageLiteOrBuilder {
    private static final WiFi_SSIDInfo DEFAULT_INSTANCE;
    public static final int IS_CURRENT_SSID_FIELD_NUMBER = 2;
    private static volatile Parser<WiFi_SSIDInfo> PARSER = null;
    public static final int SSID_FIELD_NUMBER = 1;
    private boolean isCurrentSsid_;
    private WiFi_SSIDName ssid_;

    private WiFi_SSIDInfo() {
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new WiFi_SSIDInfo();
            case NEW_BUILDER:
                return new Builder(0);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002\u0007", new Object[]{"ssid_", "isCurrentSsid_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<WiFi_SSIDInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (WiFi_SSIDInfo.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<WiFi_SSIDInfo, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(WiFi_SSIDInfo.DEFAULT_INSTANCE);
        }

        public Builder(int unused) {
            this();
        }
    }

    public static WiFi_SSIDInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public WiFi_SSIDName getSsid() {
        WiFi_SSIDName wiFi_SSIDName = this.ssid_;
        return wiFi_SSIDName == null ? WiFi_SSIDName.getDefaultInstance() : wiFi_SSIDName;
    }

    public boolean getIsCurrentSsid() {
        return this.isCurrentSsid_;
    }

    static {
        WiFi_SSIDInfo defaultInstance = new WiFi_SSIDInfo();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(WiFi_SSIDInfo.class, defaultInstance);
    }
}
