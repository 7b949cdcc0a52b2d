/*
 * Click listener for ConnectToEnvoyFragment. Kind 0 calls onFirstButtonClick and every other kind
 * calls onSecondButtonClick, each with the fragment and the clicked view.
 */
package ui.connecttoenvoy;

import android.view.View;

import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyFragment;

public final class ConnectToEnvoyClickListener
implements View.OnClickListener {
    public final ConnectToEnvoyFragment fragment;
    public final int kind;

    public ConnectToEnvoyClickListener(ConnectToEnvoyFragment connectToEnvoyFragment, int n) {
        this.kind = n;
        this.fragment = connectToEnvoyFragment;
    }

    @Override
    public final void onClick(View view) {
        // Only kind 0 is singled out; all other values share the default branch.
        switch (this.kind) {
            default: {
                ConnectToEnvoyFragment.onSecondButtonClick(this.fragment, view);
                return;
            }
            case 0: 
        }
        ConnectToEnvoyFragment.onFirstButtonClick(this.fragment, view);
    }
}
