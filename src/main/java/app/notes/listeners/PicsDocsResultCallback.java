/*
 * Receives Activity Result API results for PicsDocsFragment and passes each one to the matching
 * instance method, picked by an int fixed at construction, so one class covers the permission
 * request and the camera, gallery and document launches.
 */
package app.notes.listeners;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicsDocsFragment;

import java.util.Map;

public final class PicsDocsResultCallback implements ActivityResultCallback {
    /**
     * The selector value indicates which method is called:
     * 0 -> {@link PicsDocsFragment#onPermissionsResult(PicsDocsFragment, Map)}
     * 1 -> {@link PicsDocsFragment#onCameraResult(PicsDocsFragment, ActivityResult)}
     * 2 -> {@link PicsDocsFragment#onGalleryResult(PicsDocsFragment, ActivityResult)}
     * anything else -> {@link PicsDocsFragment#onDocumentResult(PicsDocsFragment, ActivityResult)}
     */
    public final int selector;
    public final PicsDocsFragment fragment;

    public PicsDocsResultCallback(PicsDocsFragment picsDocsFragment, int i) {
        this.selector = i;
        this.fragment = picsDocsFragment;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        int i = this.selector;
        PicsDocsFragment picsDocsFragment = this.fragment;
        switch (i) {
            case 0:
                // These are instance calls on the fragment, so a null fragment fails here with
                // NullPointerException.
                picsDocsFragment.onPermissionsResult((Map) obj);
                return;
            case 1:
                picsDocsFragment.onCameraResult((ActivityResult) obj);
                return;
            case 2:
                picsDocsFragment.onGalleryResult((ActivityResult) obj);
                return;
            default:
                picsDocsFragment.onDocumentResult((ActivityResult) obj);
                return;
        }
    }
}
