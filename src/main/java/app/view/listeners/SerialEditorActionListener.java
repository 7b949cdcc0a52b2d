/*
 * Editor-action listener that forwards the TextView, action id and KeyEvent to a fragment handler
 * and returns that handler's boolean, which Android treats as whether the action was consumed.
 * Kinds 0 and 1 need a HemsSerialNumberFragment, and any other kind needs a SerialNumberFragment.
 */
package app.view.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalvaza.installer.view.base.BaseFragment;
import com.dalvaza.installer.view.systems.daltenor.scan.HemsSerialNumberFragment;
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberFragment;

public final class SerialEditorActionListener
implements TextView.OnEditorActionListener {
    public final BaseFragment fragment;
    public final int kind;

    public SerialEditorActionListener(BaseFragment baseFragment, int n) {
        this.kind = n;
        this.fragment = baseFragment;
    }

    /**
     * keyEvent can be null when the action comes from an IME action rather than a key press, and
     * it is passed on as is.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int n, KeyEvent keyEvent) {
        switch (this.kind) {
            default: {
                return SerialNumberFragment.handleEditorAction((SerialNumberFragment)this.fragment, textView, n, keyEvent);
            }
            case 1: {
                return HemsSerialNumberFragment.onSecondEditorAction((HemsSerialNumberFragment)this.fragment, textView, n, keyEvent);
            }
            case 0: 
        }
        return HemsSerialNumberFragment.onFirstEditorAction((HemsSerialNumberFragment)this.fragment, textView, n, keyEvent);
    }
}
