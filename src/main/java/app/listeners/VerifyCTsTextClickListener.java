/*
 * Passes a click and a String captured at construction to one of three text handlers on
 * VerifyCTsFragment.
 */
package app.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.meter.VerifyCTsFragment;

public final class VerifyCTsTextClickListener implements View.OnClickListener {
    public final String text;
    public final VerifyCTsFragment fragment;
    public final int selector;

    /**
     * The two constructors take their arguments in different orders. This one takes the text first
     * plus an explicit selector, while the other always sets selector 2, which reaches the default
     * text handler.
     */
    public VerifyCTsTextClickListener(String str, VerifyCTsFragment verifyCTsFragment, int i) {
        this.selector = i;
        this.text = str;
        this.fragment = verifyCTsFragment;
    }

    public VerifyCTsTextClickListener(VerifyCTsFragment verifyCTsFragment, String str) {
        this.selector = 2;
        this.fragment = verifyCTsFragment;
        this.text = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        VerifyCTsFragment verifyCTsFragment = this.fragment;
        String str = this.text;
        // 0 is help text and 1 is troubleshoot text. Every other value, including the 2 set by the
        // two-argument constructor, goes to the default text handler.
        switch (i) {
            case 0:
                VerifyCTsFragment.onHelpTextClick(verifyCTsFragment, str, view);
                return;
            case 1:
                VerifyCTsFragment.onTroubleshootTextClick(verifyCTsFragment, str, view);
                return;
            default:
                VerifyCTsFragment.onDefaultTextClick(verifyCTsFragment, str, view);
                return;
        }
    }
}
