/*
 * Lets a call on a FirebaseInstallations instance run later, on whatever thread invokes run. The
 * constructor captures the instance, a refresh flag and a mode. run passes the instance and the
 * flag to one of two static methods, chosen by the mode.
 */
package app.installations;

import com.google.firebase.installations.FirebaseInstallations;

/**
 * Runs one of two FirebaseInstallations tasks, chosen by {@code mode}.
 */
public final class InstallationsTask implements Runnable {
    public final int mode;
    public final FirebaseInstallations installations;
    public final boolean forceRefresh;

    public InstallationsTask(FirebaseInstallations installations, boolean forceRefresh, int mode) {
        this.mode = mode;
        this.installations = installations;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        boolean forceRefresh = this.forceRefresh;
        FirebaseInstallations installations = this.installations;
        // Mode 0 goes to c. Every other mode value, negative ones included, goes to d.
        switch (mode) {
            case 0:
                FirebaseInstallations.c(installations, forceRefresh);
                return;
            default:
                FirebaseInstallations.d(installations, forceRefresh);
                return;
        }
    }
}
