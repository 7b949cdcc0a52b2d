// Stand-in for the Salesforce chat SDK (com.salesforce.service:chat-ui, which no registry here
// serves): a plain stand-in that lets the chat code run; no chat service is contacted.
// Creates the chat client for a configuration.
package com.salesforce.android.chat.ui;

import android.content.Context;

import com.salesforce.android.service.common.utilities.control.Async;

public class ChatUI {
    private final ChatUIConfiguration configuration;

    private ChatUI(ChatUIConfiguration configuration) {
        this.configuration = configuration;
    }

    public static ChatUI configure(ChatUIConfiguration configuration) {
        return new ChatUI(configuration);
    }

    public Async<ChatUIClient> createClient(Context context) {
        Async<ChatUIClient> async = new Async<>();
        async.setResult(new ChatUIClient(configuration));
        return async;
    }
}
