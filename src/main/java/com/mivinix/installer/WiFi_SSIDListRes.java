package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.util.List;

public final class WiFi_SSIDListRes extends GeneratedMessageLite<WiFi_SSIDListRes, WiFi_SSIDListRes.Builder> implements MessageLiteOrBuilder {
    private static final WiFi_SSIDListRes DEFAULT_INSTANCE;
    private static volatile Parser<WiFi_SSIDListRes> PARSER = null;
    public static final int SSID_INFO_FIELD_NUMBER = 2;
    public static final int STATE_FIELD_NUMBER = 1;
    private int state_;
    private Internal.ProtobufList<WiFi_SSIDInfo> ssidInfo_ = GeneratedMessageLite.emptyProtobufList();

    private WiFi_SSIDListRes() {
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new WiFi_SSIDListRes();
            case NEW_BUILDER:
                return new Builder(0);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\f\u0002\u001b", new Object[]{"state_", "ssidInfo_", WiFi_SSIDInfo.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<WiFi_SSIDListRes> parser = PARSER;
                if (parser == null) {
                    synchronized (WiFi_SSIDListRes.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<WiFi_SSIDListRes, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(WiFi_SSIDListRes.defaultInstance());
        }

        public Builder(int unused) {
            this();
        }
    }

    public static WiFi_SSIDListRes defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WiFi_SSIDListRes getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public List<WiFi_SSIDInfo> getSsidInfoList() {
        return this.ssidInfo_;
    }

    static {
        WiFi_SSIDListRes defaultInstance = new WiFi_SSIDListRes();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(WiFi_SSIDListRes.class, defaultInstance);
    }
}
