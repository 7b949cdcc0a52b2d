/*
 * Sends a click to the next or back handler of HemsConfigurationFragment, passing the captured
 * fragment and the clicked view. The choice is fixed by kind at construction.
 */
package app.ui.handlers;

import android.view.View;

import com.dalvaza.installer.hems.ui.fragment.HemsConfigurationFragment;

/**
 * Click listener for HEMS configuration buttons; {@code kind} selects the fragment callback.
 */
public final class HemsConfigClickListener implements View.OnClickListener {
    public final int kind;
    public final HemsConfigurationFragment fragment;

    public HemsConfigClickListener(HemsConfigurationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                HemsConfigurationFragment.onNextClick(fragment, view);
                break;
            }
            // Every kind other than 0 takes the back path, not just 1.
            default: {
                HemsConfigurationFragment.onBackClick(fragment, view);
                break;
            }
        }
    }
}
