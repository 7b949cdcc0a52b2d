package app.lannelix.ui;

import android.view.View;

import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementStepThreeFragment;

/**
 * Click listener for views of {@link EnvoyReplacementStepThreeFragment}.
 * Forwards each click to the fragment's static handler selected by {@code kind}.
 *
 * <p>Kinds: 0 = onWifiClicked, 1 = onEthernetClicked, 2 = onCellularClicked,
 * 3 = onApModeLinkClicked, other = onUpgradeClicked.</p>
 */
public final class EnvoyReplacementStepThreeClickListener implements View.OnClickListener {
    /**
     * Selects the fragment handler for clicks on one view; one listener instance per view role.
     */
    public final int kind;
    public final EnvoyReplacementStepThreeFragment fragment;

    public EnvoyReplacementStepThreeClickListener(EnvoyReplacementStepThreeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Every kind other than 0 to 3 starts the upgrade handler, so an unassigned kind on a view
        // would trigger an upgrade click.
        switch (kind) {
            case 0:
                this.fragment.onWifiClicked(v);
                break;
            case 1:
                this.fragment.onEthernetClicked(v);
                break;
            case 2:
                this.fragment.onCellularClicked(v);
                break;
            case 3:
                this.fragment.onApModeLinkClicked(v);
                break;
            default:
                this.fragment.onUpgradeClicked(v);
                break;
        }
    }
}
