/*
 * Turns view clicks into calls on an EnvoyReplacementStepTwoFragment. One listener instance is
 * attached per view, and its kind, fixed at construction, chooses among eight fragment instance
 * methods, each of which is given the clicked view.
 */
package app.lannelix.ui;

import android.view.View;

import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementStepTwoFragment;

/**
 * Click listener for views of {@link EnvoyReplacementStepTwoFragment}.
 * Forwards each click to the fragment's static handler selected by {@code kind}.
 *
 * <p>Kinds: 0 = onEnvoyFieldClick, 1 = onSolrovoFieldClick, 2 = onEnvoyScanIconClick,
 * 3 = onSolrovoScanIconClick, 4 = showClearSolrovoDialog, 5 = showClearEnvoyDialog,
 * 6 = onNextButtonClick, other = onTechBriefClick.</p>
 */
public final class EnvoyReplacementStepTwoClickListener implements View.OnClickListener {
    /**
     * Fixed for the listener's lifetime and never range-checked.
     */
    public final int kind;
    public final EnvoyReplacementStepTwoFragment fragment;

    public EnvoyReplacementStepTwoClickListener(EnvoyReplacementStepTwoFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 0 to 6 map one to one to handlers. Kind 7 and any other value, negative ones
        // included, reach onTechBriefClick, so an out-of-range kind still triggers that action
        // rather than doing nothing.
        switch (kind) {
            case 0:
                this.fragment.onEnvoyFieldClick(v);
                break;
            case 1:
                this.fragment.onSolrovoFieldClick(v);
                break;
            case 2:
                this.fragment.onEnvoyScanIconClick(v);
                break;
            case 3:
                this.fragment.onSolrovoScanIconClick(v);
                break;
            case 4:
                this.fragment.showClearSolrovoDialog(v);
                break;
            case 5:
                this.fragment.showClearEnvoyDialog(v);
                break;
            case 6:
                this.fragment.onNextButtonClick(v);
                break;
            default:
                this.fragment.onTechBriefClick(v);
                break;
        }
    }
}
