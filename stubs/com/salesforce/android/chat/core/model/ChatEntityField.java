// Stand-in for the Salesforce chat SDK (com.salesforce.service:chat-ui, which no registry here
// serves): a plain stand-in that lets the chat code run; no chat service is contacted.
// How one user value maps onto a field of a Salesforce record.
package com.salesforce.android.chat.core.model;

public class ChatEntityField {
    private final String fieldName;
    private final ChatUserData chatUserData;
    private final boolean doFind;
    private final boolean isExactMatch;
    private final boolean doCreate;

    ChatEntityField(String fieldName, ChatUserData chatUserData, boolean doFind, boolean isExactMatch, boolean doCreate) {
        this.fieldName = fieldName;
        this.chatUserData = chatUserData;
        this.doFind = doFind;
        this.isExactMatch = isExactMatch;
        this.doCreate = doCreate;
    }

    public String getFieldName() {
        return fieldName;
    }

    public ChatUserData getChatUserData() {
        return chatUserData;
    }

    public boolean doFind() {
        return doFind;
    }

    public boolean isExactMatch() {
        return isExactMatch;
    }

    public boolean doCreate() {
        return doCreate;
    }

    public static class Builder {
        private boolean doFind;
        private boolean isExactMatch;
        private boolean doCreate;

        public Builder doFind(boolean value) {
            doFind = value;
            return this;
        }

        public Builder isExactMatch(boolean value) {
            isExactMatch = value;
            return this;
        }

        public Builder doCreate(boolean value) {
            doCreate = value;
            return this;
        }

        public ChatEntityField build(String fieldName, ChatUserData chatUserData) {
            return new ChatEntityField(fieldName, chatUserData, doFind, isExactMatch, doCreate);
        }
    }
}
