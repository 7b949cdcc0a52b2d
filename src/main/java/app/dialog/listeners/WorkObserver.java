/*
 * Observer that stores four untyped values and forwards them, with each emitted update, to either
 * FirmwareSecurityUpdateWorkManager or PicsDocsFragment depending on kind. The four fields are
 * positional slots whose names fit only kind 0. Any other kind casts the same slots to different
 * types.
 */
package app.dialog.listeners;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;

import com.dalvaza.installer.utils.FirmwareSecurityUpdateWorkManager;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicsDocsFragment;

import java.util.List;

/**
 * Observer that forwards work updates and four captured values to the handler selected by {@code kind}.
 */
public final class WorkObserver implements Observer {
    public final int kind;
    public final Object owner;
    public final Object context;
    public final Object continuation;
    public final Object lifecycleOwner;

    /**
     * For kind 0, pass the manager, a Context, a WorkContinuation and a LifecycleOwner. For any
     * other kind, pass a String, a PicsDocsFragment and two Strings, in that order.
     */
    public WorkObserver(Object owner, Object context, Object continuation, Object lifecycleOwner, int i) {
        this.kind = i;
        this.owner = owner;
        this.context = context;
        this.continuation = continuation;
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public final void onChanged(Object obj) {
        int kind = this.kind;
        Object lifecycleOwner = this.lifecycleOwner;
        Object continuation = this.continuation;
        Object context = this.context;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                // Kind 0 expects the emission to be a List, while the default case expects a
                // single WorkInfo.
                FirmwareSecurityUpdateWorkManager.onWorkInfosChanged((FirmwareSecurityUpdateWorkManager) owner, (Context) context, (WorkContinuation) continuation, (LifecycleOwner) lifecycleOwner, (List) obj);
                return;
            default:
                PicsDocsFragment.onUploadWorkInfoChanged((String) owner, (PicsDocsFragment) context, (String) continuation, (String) lifecycleOwner, (WorkInfo) obj);
                return;
        }
    }
}
