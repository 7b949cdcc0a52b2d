/*
 * Runs one of two static MainActivity actions. The constructor integer also fixes what target must
 * be: a MenuFragment for 0, a MainActivity otherwise.
 */
package app.home;

import com.dalvaza.installer.view.home.MainActivity;
import com.dalvaza.installer.view.menu.MenuFragment;

public final class MainActivityRunnable implements Runnable {
    // Selects which action run() performs; also decides the type of target
    public final int type;
    public final Object target;

    public MainActivityRunnable(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.type;
        Object obj = this.target;
        // The cast happens only here, so a mismatched target is accepted by the constructor and
        // throws ClassCastException when run.
        switch (i) {
            case 0:
                MainActivity.clickMenuSettings((MenuFragment) obj);
                return;
            default:
                MainActivity.navigateToSplashAfterLogout((MainActivity) obj);
                return;
        }
    }
}
