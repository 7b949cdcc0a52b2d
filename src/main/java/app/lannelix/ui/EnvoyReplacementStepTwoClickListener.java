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
     * Chooses one of eight handlers; fixed per listener instance.
     */
    public final int kind;
    public final EnvoyReplacementStepTwoFragment fragment;

    public EnvoyReplacementStepTwoClickListener(EnvoyReplacementStepTwoFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Kinds 4 and 5 only open confirmation dialogs; the actual clearing happens later in
        // EnvoyReplacementStepTwoDialogListener.
        switch (kind) {
            case 0:
                EnvoyReplacementStepTwoFragment.onEnvoyFieldClick(this.fragment, v);
                break;
            case 1:
                EnvoyReplacementStepTwoFragment.onSolrovoFieldClick(this.fragment, v);
                break;
            case 2:
                EnvoyReplacementStepTwoFragment.onEnvoyScanIconClick(this.fragment, v);
                break;
            case 3:
                EnvoyReplacementStepTwoFragment.onSolrovoScanIconClick(this.fragment, v);
                break;
            case 4:
                EnvoyReplacementStepTwoFragment.showClearSolrovoDialog(this.fragment, v);
                break;
            case 5:
                EnvoyReplacementStepTwoFragment.showClearEnvoyDialog(this.fragment, v);
                break;
            case 6:
                EnvoyReplacementStepTwoFragment.onNextButtonClick(this.fragment, v);
                break;
            // Any kind of 7 or more opens the tech brief, so a new kind must be given its own case
            // before this default.
            default:
                EnvoyReplacementStepTwoFragment.onTechBriefClick(this.fragment, v);
                break;
        }
    }
}
