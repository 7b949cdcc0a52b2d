/*
 * Serves long presses on both serial-number screens: kind 0 asks the alphanumeric fragment to
 * generate a random serial, any other kind asks the plain serial-number fragment to fill one, and
 * the handler's boolean becomes the long-click result.
 */
package app.view.listeners;

import android.view.View;

import com.dalvaza.installer.view.base.BaseFragment;
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberAlphaNumericFragment;
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberFragment;

public final class SerialNumberLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final BaseFragment fragment;

    public SerialNumberLongClickListener(BaseFragment baseFragment, int i) {
        this.kind = i;
        this.fragment = baseFragment;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        int i = this.kind;
        // Held as BaseFragment and cast according to kind, so the fragment's concrete type must
        // match kind or the cast fails.
        BaseFragment baseFragment = this.fragment;
        switch (i) {
            case 0:
                return SerialNumberAlphaNumericFragment.generateRandomSerialNumber((SerialNumberAlphaNumericFragment) baseFragment, view);
            default:
                return SerialNumberFragment.fillRandomSerialNumber((SerialNumberFragment) baseFragment, view);
        }
    }
}
