/*
 * Click listener for CameraXPreviewActivity. It calls onFirstButtonClick when kind is 0 and
 * onSecondButtonClick for any other kind, passing the activity and the clicked view.
 */
package app.view.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.scan.CameraXPreviewActivity;

public final class CameraPreviewClickListener implements View.OnClickListener {
    public final CameraXPreviewActivity activity;
    public final int kind;

    public CameraPreviewClickListener(CameraXPreviewActivity cameraXPreviewActivity, int n) {
        this.kind = n;
        this.activity = cameraXPreviewActivity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is singled out: 1, 2 and -1 all reach the second handler.
        switch (this.kind) {
            default: {
                CameraXPreviewActivity.onSecondButtonClick(this.activity, view);
                return;
            }
            case 0: 
        }
        CameraXPreviewActivity.onFirstButtonClick(this.activity, view);
    }
}
