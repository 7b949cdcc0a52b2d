/*
 * Click listener holding a Fragment and a kind. onClick passes the fragment and the clicked view
 * to one of three DialogUtils handlers: close, OK or cancel.
 */
package app.dialog.listeners;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalvaza.installer.utils.DialogUtils;

/**
 * Click listener that forwards the fragment to the handler selected by {@code kind}.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final Fragment fragment;

    public FragmentClickListener(Fragment fragment, int i) {
        this.kind = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // 0 selects close and 1 selects OK. Every other value, for example 2 or -1, selects
        // cancel.
        switch (this.kind) {
            case 0:
                DialogUtils.onFragmentCloseClick(this.fragment, view);
                return;
            case 1:
                DialogUtils.onFragmentOkClick(this.fragment, view);
                return;
            default:
                DialogUtils.onFragmentCancelClick(this.fragment, view);
                return;
        }
    }
}
