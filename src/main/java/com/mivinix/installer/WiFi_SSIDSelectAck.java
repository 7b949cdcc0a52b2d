package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class WiFi_SSIDSelectAck extends
        GeneratedMessageLite<WiFi_SSIDSelectAck, WiFi_SSIDSelectAck.Builder> implements
        MessageLiteOrBuilder {
    private WiFi_SSIDSelectAck() {
    }
    public static final int SSID_FIELD_NUMBER = 1;
    private WiFi_SSIDName ssid_;

    public static final int STATUS_FIELD_NUMBER = 2;
    private int status_;
    /**
     * @return The enum numeric value on the wire for status.
     */
    public int getStatusValue() {
        return status_;
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    WiFi_SSIDSelectAck, Builder> implements
            MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder(int unused) {
            this();
        }
    }
    @SuppressWarnings({"unchecked", "fallthrough"})
    @Override
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new WiFi_SSIDSelectAck();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "ssid_",
                        "status_",
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\t\u0002" +
                                "\f";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<WiFi_SSIDSelectAck> parser = PARSER;
                if (parser == null) {
                    synchronized (WiFi_SSIDSelectAck.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<WiFi_SSIDSelectAck>(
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


    private static final WiFi_SSIDSelectAck DEFAULT_INSTANCE;
    static {
        WiFi_SSIDSelectAck defaultInstance = new WiFi_SSIDSelectAck();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                WiFi_SSIDSelectAck.class, defaultInstance);
    }

    public static WiFi_SSIDSelectAck defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WiFi_SSIDSelectAck getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<WiFi_SSIDSelectAck> PARSER;
}
