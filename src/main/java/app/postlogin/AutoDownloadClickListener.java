/*
 * Sends clicks on AutoDownloadFragment's buttons to one of two static handlers on that fragment,
 * with the choice fixed by an integer at construction. The clicked view is passed through
 * unchanged.
 */
package app.postlogin;

import android.view.View;

import com.dalvaza.installer.view.postloginsetup.AutoDownloadFragment;

public final class AutoDownloadClickListener implements View.OnClickListener {
    /**
     * 0 picks onDoNotConnectClicked, and every other value, not only 1, picks onDoneClicked.
     */
    public final int classId;
    public final AutoDownloadFragment fragment;

    public AutoDownloadClickListener(AutoDownloadFragment autoDownloadFragment, int i) {
        this.classId = i;
        this.fragment = autoDownloadFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.classId;
        AutoDownloadFragment autoDownloadFragment = this.fragment;
        switch (i) {
            case 0:
                AutoDownloadFragment.onDoNotConnectClicked(autoDownloadFragment, view);
                return;
            default:
                AutoDownloadFragment.onDoneClicked(autoDownloadFragment, view);
                return;
        }
    }
}
