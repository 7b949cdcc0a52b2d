/*
 * Forwards LiveData values to one of four handlers on the forgot-password fragment, two of which
 * take Boolean states and two String messages. The kind fixed at construction decides which
 * handler runs and what the incoming value is cast to.
 */
package app.forgotpassword.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.forgotpassword.ForgotPasswordFragment;

public final class ForgotPasswordObserver implements Observer {
    // Selects which handler of the fragment receives the value
    public final int kind;
    public final ForgotPasswordFragment fragment;

    public ForgotPasswordObserver(ForgotPasswordFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // The Observer is raw, so the value arrives as Object; a value of the wrong type only
        // fails at the cast, while null passes through to the handler.
        switch (this.kind) {
            case 0:
                ForgotPasswordFragment.onFirstStateChanged(this.fragment, (Boolean) obj);
                return;
            case 1:
                ForgotPasswordFragment.onFirstMessageChanged(this.fragment, (String) obj);
                return;
            case 2:
                ForgotPasswordFragment.onSecondMessageChanged(this.fragment, (String) obj);
                return;
            // Kind 3 or any unlisted kind treats the value as a Boolean for the second state
            // handler.
            default:
                ForgotPasswordFragment.onSecondStateChanged(this.fragment, (Boolean) obj);
                return;
        }
    }
}
