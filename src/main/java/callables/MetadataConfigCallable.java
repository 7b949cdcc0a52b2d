/*
 * Wraps one of three reads as a Callable so it can run on whatever thread executes it. kind picks
 * the read and the type that target is cast to, and call returns that read's result unchanged.
 */
package callables;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.remoteconfig.RemoteConfigComponent;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class MetadataConfigCallable implements Callable {
    // selects how target is read: 0 user metadata, 1 default remote config, else stored config
    public final int kind;
    public final Object target;

    public MetadataConfigCallable(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object call() throws IOException {
        switch (this.kind) {
            case 0:
                return UserMetadata.a((UserMetadata) this.target);
            case 1:
                return ((RemoteConfigComponent) this.target).getDefault();
            default:
                // Any kind other than 0 or 1 lands here, so target must then be a
                // ConfigStorageClient, or the cast throws ClassCastException when call runs.
                return ((ConfigStorageClient) this.target).read();
        }
    }
}
