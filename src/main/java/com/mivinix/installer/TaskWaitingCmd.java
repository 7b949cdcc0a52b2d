package com.mivinix.installer;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class TaskWaitingCmd extends GeneratedMessageLite<TaskWaitingCmd, TaskWaitingCmd.Builder> implements MessageLiteOrBuilder {
    private static final TaskWaitingCmd DEFAULT_INSTANCE;
    private static volatile Parser<TaskWaitingCmd> PARSER = null;
    public static final int TASK_ID_FIELD_NUMBER = 1;
    public static final int TIMESTAMP_FIELD_NUMBER = 2;
    private int taskId_;
    private long timestamp_;

    private TaskWaitingCmd() {
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new TaskWaitingCmd();
            case NEW_BUILDER:
                return new Builder(0);
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0004\u0002\u0003", new Object[]{"taskId_", "timestamp_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<TaskWaitingCmd> parser = PARSER;
                if (parser == null) {
                    synchronized (TaskWaitingCmd.class) {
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

    public static final class Builder extends GeneratedMessageLite.Builder<TaskWaitingCmd, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(TaskWaitingCmd.DEFAULT_INSTANCE);
        }

        public Builder(int unused) {
            this();
        }
    }

    public static TaskWaitingCmd getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        TaskWaitingCmd defaultInstance = new TaskWaitingCmd();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(TaskWaitingCmd.class, defaultInstance);
    }
}
