/*
 * Routes clicks from several views of a DerConfigurationFragment to that fragment's static
 * handlers, so one listener class serves five buttons. The int passed at construction picks the
 * handler and never changes afterwards.
 */
package brivelin;

import android.view.View;

import com.dalvaza.installer.view.systems.siteconfiguration.der.DerConfigurationFragment;

public final class DerConfigurationClickListener implements View.OnClickListener {
    public final int kind;
    public final DerConfigurationFragment fragment;

    public DerConfigurationClickListener(DerConfigurationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 3 map to save, back, info and edit; any other value, such as 4, lands in the
        // default branch and triggers onNextClicked. Each case breaks, so only one handler runs
        // per click.
        switch (this.kind) {
            case 0:
                DerConfigurationFragment.onSaveClicked(this.fragment, view);
                break;
            case 1:
                DerConfigurationFragment.onBackClicked(this.fragment, view);
                break;
            case 2:
                DerConfigurationFragment.onInfoClicked(this.fragment, view);
                break;
            case 3:
                DerConfigurationFragment.onEditClicked(this.fragment, view);
                break;
            default:
                DerConfigurationFragment.onNextClicked(this.fragment, view);
                break;
        }
    }

}
