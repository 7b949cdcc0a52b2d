/*
 * Sends a click on the Envoy summary screen to one of three static EnvoySummaryFragment handlers:
 * installer tips, error details or refresh. The selector picks the handler, and one instance is
 * made per button.
 */
package app.summary.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.summary.EnvoySummaryFragment;

/**
 * A {@link View.OnClickListener} implementation.
 */
public final class EnvoySummaryClickListener implements View.OnClickListener {
    /**
     * Selector value 0:  {@link EnvoySummaryFragment#onInstallerTipsClick(EnvoySummaryFragment, View)}.
     * Selector value 1:  {@link EnvoySummaryFragment#onErrorDetailsClick(EnvoySummaryFragment, View)}.
     * Any other value:   {@link EnvoySummaryFragment#onRefreshClick(EnvoySummaryFragment, View)}.
     */
    public final int selector;
    public final EnvoySummaryFragment fragment;

    public EnvoySummaryClickListener(EnvoySummaryFragment envoySummaryFragment, int i) {
        this.selector = i;
        this.fragment = envoySummaryFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        EnvoySummaryFragment envoySummaryFragment = this.fragment;
        // The switch has no error path, so 2 and any other value beyond 0 and 1 trigger a refresh.
        switch (i) {
            case 0:
                EnvoySummaryFragment.onInstallerTipsClick(envoySummaryFragment, view);
                return;
            case 1:
                EnvoySummaryFragment.onErrorDetailsClick(envoySummaryFragment, view);
                return;
            default:
                EnvoySummaryFragment.onRefreshClick(envoySummaryFragment, view);
                return;
        }
    }
}
