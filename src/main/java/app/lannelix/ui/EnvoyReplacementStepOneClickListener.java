package app.lannelix.ui;

import android.view.View;

import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementStepOneFragment;

/**
 * Click listener for views of {@link EnvoyReplacementStepOneFragment}.
 * Forwards each click to the fragment's static handler selected by {@code kind}.
 *
 * <p>Kinds: 0 = onEnvoyFieldClicked, 1 = onLearnMoreClicked, other = onNextClicked.</p>
 */
public final class EnvoyReplacementStepOneClickListener implements View.OnClickListener {
    /**
     * Selects which fragment handler a click reaches; fixed for the listener's lifetime.
     */
    public final int kind;
    public final EnvoyReplacementStepOneFragment fragment;

    public EnvoyReplacementStepOneClickListener(EnvoyReplacementStepOneFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Click handlers receive the clicked view unchanged; any kind other than 0 or 1 triggers
        // onNextClicked, so a mistyped kind silently advances the flow.
        switch (kind) {
            case 0:
                EnvoyReplacementStepOneFragment.onEnvoyFieldClicked(this.fragment, v);
                break;
            case 1:
                EnvoyReplacementStepOneFragment.onLearnMoreClicked(this.fragment, v);
                break;
            default:
                EnvoyReplacementStepOneFragment.onNextClicked(this.fragment, v);
                break;
        }
    }
}
