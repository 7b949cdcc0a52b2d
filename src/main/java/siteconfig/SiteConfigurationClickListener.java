/*
 * Routes clicks to a SiteConfigurationFragment by calling instance methods on it rather than
 * static helpers. Kind 0 runs onVideoLibraryClicked and every other kind runs onBackClicked, so
 * the back behaviour also covers any unlisted kind value.
 */
package siteconfig;

import android.view.View;

import com.dalvaza.installer.view.systems.siteconfiguration.SiteConfigurationFragment;

public final class SiteConfigurationClickListener implements View.OnClickListener {
    public final int kind;
    public final SiteConfigurationFragment fragment;

    public SiteConfigurationClickListener(SiteConfigurationFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.fragment.onVideoLibraryClicked(view);
                break;
            default:
                this.fragment.onBackClicked(view);
                break;
        }
    }

}
