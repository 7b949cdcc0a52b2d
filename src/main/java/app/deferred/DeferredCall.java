/*
 * Defers one of two static calls until run(). Each constructor captures a receiver, an int code
 * and two arguments and fixes kind. run() casts the fields back and passes them on: kind 0, set by
 * the ApiLoggingTree constructor, goes to postLogMessage, and kind 1, set by the Uploader
 * constructor, goes to Uploader.a.
 */
package app.deferred;

import com.dalvaza.installer.utils.logging.ApiLoggingTree;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;

/**
 * A runnable that forwards its captured arguments to the call selected by kind.
 */
public final class DeferredCall implements Runnable {

    /**
     * The fields are typed Object so either constructor's argument set fits. The kind each
     * constructor assigns keeps the casts in run() matched to what was stored.
     */
    public final Object receiver;
    public final int code;
    public final Object firstArg;
    public final Object secondArg;
    public final int kind;

    public DeferredCall(ApiLoggingTree receiver, int code, String firstArg, String secondArg) {
        this.kind = 0;
        this.receiver = receiver;
        this.code = code;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public DeferredCall(Uploader receiver, TransportContext firstArg, int code, Runnable secondArg) {
        this.kind = 1;
        this.receiver = receiver;
        this.firstArg = firstArg;
        this.code = code;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        // Only the two constructors assign kind, and only to 0 or 1, so no default branch is
        // needed.
        switch (kind) {
            case 0:
                ApiLoggingTree.postLogMessage((ApiLoggingTree) receiver, code, (String) firstArg, (String) secondArg);
                break;
            case 1:
                Uploader.a((Uploader) receiver, (TransportContext) firstArg, code, (Runnable) secondArg);
                break;
        }
    }
}
