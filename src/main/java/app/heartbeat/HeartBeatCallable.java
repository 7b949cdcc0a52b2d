/*
 * Adapts a DefaultHeartBeatController to Callable so that one of two of its static operations can
 * run on an executor. The kind set at construction chooses which operation runs.
 */
package app.heartbeat;

import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;

import java.util.concurrent.Callable;

public final class HeartBeatCallable implements Callable {
    public final int kind;
    public final DefaultHeartBeatController controller;

    public HeartBeatCallable(DefaultHeartBeatController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object call() {
        // Kind 0 returns the result of e; every other value, not only 1, falls through to c.
        switch (this.kind) {
            case 0:
                return DefaultHeartBeatController.e(this.controller);
            default:
                return DefaultHeartBeatController.c(this.controller);
        }
    }

}
