/*
 * Click listener that dispatches to HemsSerialNumberFragment. Kind 0 runs onFirstButtonClick, kind
 * 1 runs onSecondButtonClick and any other value runs onThirdButtonClick, each given the fragment
 * and the clicked view.
 */
package app.view.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.scan.HemsSerialNumberFragment;

public final class HemsSerialClickListener implements View.OnClickListener {
    public final HemsSerialNumberFragment fragment;
    public final int kind;

    public HemsSerialClickListener(HemsSerialNumberFragment hemsSerialNumberFragment, int n) {
        this.kind = n;
        this.fragment = hemsSerialNumberFragment;
    }

    @Override
    public final void onClick(View view) {
        // The default branch catches 2 and every unlisted value, including negatives.
        switch (this.kind) {
            default: {
                HemsSerialNumberFragment.onThirdButtonClick(this.fragment, view);
                return;
            }
            case 1: {
                HemsSerialNumberFragment.onSecondButtonClick(this.fragment, view);
                return;
            }
            case 0: 
        }
        HemsSerialNumberFragment.onFirstButtonClick(this.fragment, view);
    }
}
