/*
 * Click listener that sends a view click to one of two static handlers on a BannerFragment, chosen
 * by the mode fixed at construction.
 */
package app.ui.listeners2;

import android.view.View;

import com.dalvaza.installer.view.sitelisting.BannerFragment;

public final class BannerClickListener implements View.OnClickListener {

    public final BannerFragment fragment;
    public final int mode;


    public BannerClickListener(BannerFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 reaches the cancel handler, and every other value, not just 1, reaches the
        // notice-image handler; the clicked view is passed through in both cases.
        switch (mode) {
            case 0:
            BannerFragment.onCancelClick(fragment, view);
                break;
            default:
            BannerFragment.onNoticeImageClick(fragment, view);
                break;
        }
    }
}
