/*
 * Forwards LiveData updates to a BackupTypeFragment, with the constructor's kind picking both the
 * cast and the static handler. One instance watches one stream, and attaching it to a stream of
 * another type fails with ClassCastException when a value arrives.
 */
package siteconfig;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.EnsembleDevice;
import com.dalvaza.installer.model.data.Loading;
import com.dalvaza.installer.view.systems.siteconfiguration.BackupTypeFragment;

public final class BackupTypeObserver implements Observer {
    public final int kind;
    public final BackupTypeFragment fragment;

    public BackupTypeObserver(BackupTypeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // Kind 0 takes a Loading object, 1 a Boolean loading flag, 2 an Error and 3 an
        // EnsembleDevice. Any kind from 4 up is read as the Boolean device-updated flag.
        switch (this.kind) {
            case 0:
                BackupTypeFragment.onCustomLoadingChanged(this.fragment, (Loading)obj);
                break;
            case 1:
                BackupTypeFragment.onIsLoadingChanged(this.fragment, (Boolean)obj);
                break;
            case 2:
                BackupTypeFragment.onErrorChanged(this.fragment, (com.dalvaza.installer.model.data.Error)obj);
                break;
            case 3:
                BackupTypeFragment.onCurrentDeviceChanged(this.fragment, (EnsembleDevice)obj);
                break;
            default:
                BackupTypeFragment.onDeviceUpdatedChanged(this.fragment, (Boolean)obj);
                break;
        }
    }

}
