/*
 * Handles keyboard editor actions on the alphanumeric serial-number screen by passing the text
 * view, action id and key event to one of two static handlers with the stored fragment, and
 * returns that handler's result.
 */
package app.view.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberAlphaNumericFragment;

public final class AlphaNumericEditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final SerialNumberAlphaNumericFragment fragment;

    public AlphaNumericEditorActionListener(SerialNumberAlphaNumericFragment serialNumberAlphaNumericFragment, int i) {
        this.kind = i;
        this.fragment = serialNumberAlphaNumericFragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        int i2 = this.kind;
        SerialNumberAlphaNumericFragment serialNumberAlphaNumericFragment = this.fragment;
        switch (i2) {
            case 0:
                return SerialNumberAlphaNumericFragment.handleEditorSubmitAction(serialNumberAlphaNumericFragment, textView, i, keyEvent);
            default:
                return SerialNumberAlphaNumericFragment.handleEditorDoneAction(serialNumberAlphaNumericFragment, textView, i, keyEvent);
        }
    }
}
