// Stand-in for the Salesforce chat SDK (com.salesforce.service:chat-ui, which no registry here
// serves): a plain stand-in that lets the chat code run; no chat service is contacted.
// The result of an operation, handed to each result handler once it is set.
package com.salesforce.android.service.common.utilities.control;

import java.util.ArrayList;
import java.util.List;

public class Async<T> {

    public interface ResultHandler<T> {
        void handleResult(Async<?> operation, T result);
    }

    private final List<ResultHandler<? super T>> handlers = new ArrayList<>();
    private T result;
    private boolean complete;

    public synchronized Async<T> onResult(ResultHandler<? super T> handler) {
        if (complete) {
            handler.handleResult(this, result);
        } else {
            handlers.add(handler);
        }
        return this;
    }

    public void setResult(T value) {
        List<ResultHandler<? super T>> toCall;
        synchronized (this) {
            result = value;
            complete = true;
            toCall = new ArrayList<>(handlers);
            handlers.clear();
        }
        for (ResultHandler<? super T> handler : toCall) {
            handler.handleResult(this, value);
        }
    }

    public synchronized boolean isComplete() {
        return complete;
    }
}
