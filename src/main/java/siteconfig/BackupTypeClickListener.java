/*
 * Sends clicks from a BackupTypeFragment's views to its static handlers: kind 0 runs
 * onNavigationClicked and every other kind runs onSaveClicked. The kind is final, so one instance
 * always triggers the same handler.
 */
package siteconfig;

import android.view.View;

import com.dalvaza.installer.view.systems.siteconfiguration.BackupTypeFragment;

public final class BackupTypeClickListener implements View.OnClickListener {
    public final int kind;
    public final BackupTypeFragment fragment;

    public BackupTypeClickListener(BackupTypeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                BackupTypeFragment.onNavigationClicked(this.fragment, view);
                break;
            default:
                BackupTypeFragment.onSaveClicked(this.fragment, view);
                break;
        }
    }

}
