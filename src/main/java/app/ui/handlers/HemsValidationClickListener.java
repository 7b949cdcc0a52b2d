/*
 * Dispatches clicks to five static handlers of HemsValidationFragment, passing the captured
 * fragment and the clicked view. Kinds 0 to 3 select onBackClick, onCloseClick, onNextClick and
 * onHelpClick. Every other value selects onCancelClick.
 */
package app.ui.handlers;

import android.view.View;

import com.dalvaza.installer.hems.ui.fragment.HemsValidationFragment;

/**
 * Click listener for HEMS validation fragment methods
 */
public final class HemsValidationClickListener implements View.OnClickListener {
    /**
     * Passed as the first argument to every handler, with no null check here.
     */
    public final HemsValidationFragment fragment;
    public final int kind;

    public HemsValidationClickListener(HemsValidationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                HemsValidationFragment.onBackClick(fragment, view);
                break;
            }
            case 1: {
                HemsValidationFragment.onCloseClick(fragment, view);
                break;
            }
            case 2: {
                HemsValidationFragment.onNextClick(fragment, view);
                break;
            }
            case 3: {
                HemsValidationFragment.onHelpClick(fragment, view);
                break;
            }
            default: {
                HemsValidationFragment.onCancelClick(fragment, view);
                break;
            }
        }
    }
}
