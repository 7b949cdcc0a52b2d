package app.home;

import com.dalvaza.installer.model.data.DeviceType;
import com.dalvaza.installer.model.data.GridProfilesResponse;
import com.dalvaza.installer.view.home.MainActivity;
import com.dalvaza.installer.view.home.MainActivity$startAutoDownloadZalleRio$1;
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment;

/**
 * Type 0 needs first as a MainActivity and second as a ZalleRio; any other type needs first as
 * a DeviceType and second as a DeviceCountFragment. A mismatch throws ClassCastException in run.
 */
public final class AutoDownloadRunnable implements Runnable {
    // Selects which action run() performs; also decides the types of first and second
    public final int type;
    public final Object first;
    public final Object second;
    public final boolean flag;

    /**
     * The flag is passed through to whichever action runs.
     */
    public AutoDownloadRunnable(int i, Object obj, boolean z, Object obj2) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
        this.flag = z;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MainActivity$startAutoDownloadZalleRio$1.downloadZalleRio((MainActivity) this.first, (GridProfilesResponse.ZalleRio) this.second, this.flag);
                return;
            default:
                DeviceCountFragment.updateDeviceCount((DeviceType) this.first, (DeviceCountFragment) this.second, this.flag);
                return;
        }
    }
}
