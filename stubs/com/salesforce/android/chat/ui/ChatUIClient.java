// Stand-in for the Salesforce chat SDK (com.salesforce.service:chat-ui, which no registry here
// serves): a plain stand-in that lets the chat code run; no chat service is contacted.
// The chat client; starting a session only records that one was asked for.
package com.salesforce.android.chat.ui;

import androidx.fragment.app.FragmentActivity;

public class ChatUIClient {
    private final ChatUIConfiguration configuration;
    private boolean sessionActive;

    ChatUIClient(ChatUIConfiguration configuration) {
        this.configuration = configuration;
    }

    public ChatUIConfiguration getConfiguration() {
        return configuration;
    }

    public void startChatSession(FragmentActivity activity) {
        sessionActive = true;
    }

    public void endChatSession() {
        sessionActive = false;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }
}
