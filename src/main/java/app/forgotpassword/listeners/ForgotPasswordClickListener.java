/*
 * Routes view clicks to one of five static handlers on the forgot-password fragment. Each instance
 * is bound to a single fragment and a single kind when built, so the fragment can make one
 * listener per button and hand each the clicked view.
 */
package app.forgotpassword.listeners;

import android.view.View;

import com.dalvaza.installer.view.forgotpassword.ForgotPasswordFragment;

public final class ForgotPasswordClickListener implements View.OnClickListener {
    // Selects which click handler of the fragment is called
    public final int kind;
    /**
     * The fragment whose handler gets each click, along with the clicked view.
     */
    public final ForgotPasswordFragment fragment;

    public ForgotPasswordClickListener(ForgotPasswordFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        ForgotPasswordFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                ForgotPasswordFragment.onFirstButtonClick(fragment, view);
                return;
            case 1:
                ForgotPasswordFragment.onSecondButtonClick(fragment, view);
                return;
            case 2:
                ForgotPasswordFragment.onThirdButtonClick(fragment, view);
                return;
            case 3:
                ForgotPasswordFragment.onFourthButtonClick(fragment, view);
                return;
            // Kind 4 and any other unlisted value, such as -1 or 9, run the fifth handler, so a
            // wrong kind still calls some handler rather than failing.
            default:
                ForgotPasswordFragment.onFifthButtonClick(fragment, view);
                return;
        }
    }
}
