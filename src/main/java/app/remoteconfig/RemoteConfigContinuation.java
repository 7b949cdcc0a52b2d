/*
 * Holds a FirebaseRemoteConfig and hands it to its callbacks b and d during Task chaining.
 */
package app.remoteconfig;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Task continuation that forwards to static callbacks of {@link FirebaseRemoteConfig}.
 */
public final class RemoteConfigContinuation implements SuccessContinuation, Continuation {

    public final FirebaseRemoteConfig config;

    public RemoteConfigContinuation(FirebaseRemoteConfig config) {
        this.config = config;
    }

    /**
     * Used by success-only chaining. The Void result is cast and given to b, whose Task continues
     * the chain.
     */
    @Override
    public final Task then(Object void_) {
        return FirebaseRemoteConfig.b(this.config, (Void) void_);
    }

    /**
     * Receives the completed task itself and returns the value from d.
     */
    @Override
    public final Object then(Task task) {
        return FirebaseRemoteConfig.d(this.config, task);
    }
}
