/*
 * Adapts a Play services Task's success and failure callbacks to two static methods of
 * RemoteConfigManager, passing the manager along with the result.
 */
package app.remoteconfig.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.perf.config.RemoteConfigManager;

public final class RemoteConfigListener implements OnSuccessListener, OnFailureListener {
    public final RemoteConfigManager manager;

    public RemoteConfigListener(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception e) {
        // The failed task's exception is handed over together with the manager.
        RemoteConfigManager.b(manager, e);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        // A successful result is cast to Boolean, so the task must yield a Boolean or null.
        RemoteConfigManager.a(manager, (Boolean) obj);
    }
}
