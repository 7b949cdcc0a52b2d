package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class WiFi_SSIDSelect extends GeneratedMessageLite<WiFi_SSIDSelect, WiFi_SSIDSelect.Builder> implements MessageLiteOrBuilder {
    private static final WiFi_SSIDSelect DEFAULT_INSTANCE;
    public static final int PASS_KEY_FIELD_NUMBER = 2;
    private static volatile Parser<WiFi_SSIDSelect> PARSER = null;
    public static final int SSID_FIELD_NUMBER = 1;
    public static final int STATUS_FIELD_NUMBER = 3;
    private WiFi_SSIDName ssid_;
    private int status_;
    private String passKey_ = "";

    private WiFi_SSIDSelect() {
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new WiFi_SSIDSelect();
            case NEW_BUILDER:
                return new Builder(0);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002\u0208\u0003\f", new Object[]{"ssid_", "passKey_", "status_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<WiFi_SSIDSelect> parser = PARSER;
                if (parser == null) {
                    synchronized (WiFi_SSIDSelect.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<WiFi_SSIDSelect, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(WiFi_SSIDSelect.defaultInstance());
        }

        public Builder(int unused) {
            this();
        }

        public Builder setSsid(WiFi_SSIDName.Builder builderForValue) {
            copyOnWrite();
            WiFi_SSIDSelect.applySsid((WiFi_SSIDSelect) this.instance, builderForValue.build());
            return this;
        }

        public Builder setPassKey(String value) {
            copyOnWrite();
            WiFi_SSIDSelect.applyPassKey((WiFi_SSIDSelect) this.instance, value);
            return this;
        }

        public Builder setStatus(WiFi_SSIDStatus value) {
            copyOnWrite();
            WiFi_SSIDSelect.applyStatus((WiFi_SSIDSelect) this.instance, value);
            return this;
        }
    }

    public static void applySsid(WiFi_SSIDSelect message, WiFi_SSIDName value) {
        message.setSsid(value);
    }

    private void setSsid(WiFi_SSIDName value) {
        value.getClass();
        this.ssid_ = value;
    }

    public static void applyPassKey(WiFi_SSIDSelect message, String value) {
        message.setPassKey(value);
    }

    private void setPassKey(String value) {
        value.getClass();
        this.passKey_ = value;
    }

    public static void applyStatus(WiFi_SSIDSelect message, WiFi_SSIDStatus value) {
        message.setStatus(value);
    }

    private void setStatus(WiFi_SSIDStatus value) {
        this.status_ = value.getNumber();
    }

    public static WiFi_SSIDSelect defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    static {
        WiFi_SSIDSelect defaultInstance = new WiFi_SSIDSelect();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(WiFi_SSIDSelect.class, defaultInstance);
    }
}
