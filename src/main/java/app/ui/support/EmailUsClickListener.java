/*
 * Sends each click to one of two static handlers of an email-us fragment. Selector 0 picks e and
 * any other value picks d, so the choice is fixed for the listener's lifetime.
 */
package app.ui.support;

import android.view.View;

import com.dalvaza.installer.view.support.EmailUsFragment;

public final class EmailUsClickListener implements View.OnClickListener {
    public final int selector;
    public final EmailUsFragment fragment;
    public EmailUsClickListener(EmailUsFragment emailUsFragment, int i) {
        this.selector = i;
        this.fragment = emailUsFragment;
    }
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                EmailUsFragment.e(fragment, view);
                break;
            default:
                EmailUsFragment.d(fragment, view);
        }
    }
}
