/*
 * Forwards focus changes to HemsSerialNumberFragment, passing the view and its new focus state.
 * Kind 0 goes to onFirstFocusChange, and any other kind to onSecondFocusChange.
 */
package app.view.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.scan.HemsSerialNumberFragment;

public final class HemsSerialFocusListener
implements View.OnFocusChangeListener {
    public final HemsSerialNumberFragment fragment;
    public final int kind;

    public HemsSerialFocusListener(HemsSerialNumberFragment hemsSerialNumberFragment, int n) {
        this.kind = n;
        this.fragment = hemsSerialNumberFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            default: {
                HemsSerialNumberFragment.onSecondFocusChange(this.fragment, view, hasFocus);
                return;
            }
            case 0: 
        }
        HemsSerialNumberFragment.onFirstFocusChange(this.fragment, view, hasFocus);
    }
}
