// Stand-in for the Salesforce chat SDK (com.salesforce.service:chat-ui, which no registry here
// serves): a plain stand-in that lets the chat code run; no chat service is contacted.
// The chat configuration with the options of the chat screen.
package com.salesforce.android.chat.ui;

import com.salesforce.android.chat.core.ChatConfiguration;

public class ChatUIConfiguration {
    private final ChatConfiguration chatConfiguration;
    private final boolean defaultToMinimized;
    private final boolean disablePreChatView;

    ChatUIConfiguration(Builder builder) {
        chatConfiguration = builder.chatConfiguration;
        defaultToMinimized = builder.defaultToMinimized;
        disablePreChatView = builder.disablePreChatView;
    }

    public ChatConfiguration getChatConfiguration() {
        return chatConfiguration;
    }

    public boolean isDefaultToMinimized() {
        return defaultToMinimized;
    }

    public boolean isPreChatViewDisabled() {
        return disablePreChatView;
    }

    public static class Builder {
        private ChatConfiguration chatConfiguration;
        private boolean defaultToMinimized;
        private boolean disablePreChatView;

        public Builder chatConfiguration(ChatConfiguration configuration) {
            chatConfiguration = configuration;
            return this;
        }

        public Builder defaultToMinimized(boolean value) {
            defaultToMinimized = value;
            return this;
        }

        public Builder disablePreChatView(boolean value) {
            disablePreChatView = value;
            return this;
        }

        public ChatUIConfiguration build() {
            return new ChatUIConfiguration(this);
        }
    }
}
