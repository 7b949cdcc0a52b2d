/*
 * Dispatches view clicks to one of eight SystemStatusFragment click handlers, chosen by the int
 * given at construction, so a single listener class can be set on every clickable view of the
 * fragment. The fragment and the clicked View are passed through unchanged.
 */
package app.ui.dispatch;

import android.view.View;

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment;

public final class FragmentClickListener
implements View.OnClickListener {
    // Selects which fragment click handler receives the click.
    public final int type;
    public final SystemStatusFragment fragment;

    public FragmentClickListener(SystemStatusFragment systemStatusFragment, int n) {
        this.type = n;
        this.fragment = systemStatusFragment;
    }

    @Override
    public final void onClick(View view) {
        // Codes 1 to 6 go to their own handlers. Code 0 has an empty case, so it leaves the switch
        // and runs onRefreshClick below. Every other value, including 7 and negative numbers,
        // reaches onCloseClick through the default branch.
        switch (this.type) {
            default: {
                SystemStatusFragment.onCloseClick(this.fragment, view);
                return;
            }
            case 6: {
                SystemStatusFragment.onActivateClick(this.fragment, view);
                return;
            }
            case 5: {
                SystemStatusFragment.onHelpClick(this.fragment, view);
                return;
            }
            case 4: {
                SystemStatusFragment.onSettingsClick(this.fragment, view);
                return;
            }
            case 3: {
                SystemStatusFragment.onDetailsClick(this.fragment, view);
                return;
            }
            case 2: {
                SystemStatusFragment.onRetryClick(this.fragment, view);
                return;
            }
            case 1: {
                SystemStatusFragment.onSyncClick(this.fragment, view);
                return;
            }
            case 0: 
        }
        SystemStatusFragment.onRefreshClick(this.fragment, view);
    }
}
