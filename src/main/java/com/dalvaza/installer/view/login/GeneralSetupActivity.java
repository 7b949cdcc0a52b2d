/*
 * Hosts the setup flow. On creation it shows the default-grid fragment when the
 * permission-and-auto-download preference is set, and otherwise the location-access fragment; both
 * are shown through showScreen with no back stack entry. Connectivity changes are forwarded only
 * when connected, and only to a SelectDefaultGridFragment found under its simple class name as
 * tag. Back presses go to verifyBackPress with null.
 */
package com.dalvaza.installer.view.login;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalvaza.installer.R;
import com.dalvaza.installer.model.local.preference.PreferencesManager;
import com.dalvaza.installer.utils.Utility;
import com.dalvaza.installer.view.base.BaseActivity;

public final class GeneralSetupActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_location_access);
        PreferencesManager pref = PreferencesManager.Companion.getInstance(this);
        // A null preferences instance counts as false, so the location-access screen is shown.
        boolean pAndaD = pref != null && pref.getPermissionAndAutoDownload();
        if (pAndaD) {
            this.showScreen((Fragment)(new SelectDefaultGridFragment()), false, false);
        } else {
            this.showScreen((Fragment)(new LocationAccessFragment()), false, false);
        }

    }

    public void onConnectivityChange(boolean isConnected) {
        if (isConnected) {
            Fragment exist = null;

            FragmentManager fm = this.getSupportFragmentManager();
            if (fm != null) {
                exist = fm.findFragmentByTag(SelectDefaultGridFragment.class.getSimpleName());
            }

            if (exist != null) {
                ((SelectDefaultGridFragment) exist).onConnectivityChange(isConnected);
            }
        }
    }

    public void onBackPressed() {
        this.verifyBackPress(null);
    }

    public final void showScreen(Fragment it, boolean addToBackStack, boolean allowStateLoss) {
        Utility.Companion companion = Utility.Companion;
        // The fragment returned by retrieveOrCreateFragment, which need not be it, is what gets
        // added, with a horizontal slide animation.
        companion.addFragment(this, companion.retrieveOrCreateFragment(this, it), 2131296888, Utility.Anim.SLIDE_HORIZONTAL, addToBackStack, allowStateLoss, (String)null);
    }
}
