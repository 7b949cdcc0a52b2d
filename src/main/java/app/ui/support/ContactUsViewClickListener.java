/*
 * Routes a click to one of two static contact-us fragment handlers. It passes both a view captured
 * at construction and the view that was clicked, so the handler gets a second view besides the
 * clicked one. Selector 0 picks i, and any other value picks d.
 */
package app.ui.support;

import android.view.View;

import com.dalvaza.installer.view.support.ContactUsFragment;

public final class ContactUsViewClickListener implements View.OnClickListener {
    public final int selector;
    public final ContactUsFragment fragment;
    public final View anchor;
    public ContactUsViewClickListener(ContactUsFragment contactUsFragment, View view, int i) {
        this.selector = i;
        this.fragment = contactUsFragment;
        this.anchor = view;
    }
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                ContactUsFragment.i(fragment, anchor, view);
                break;
            default:
                ContactUsFragment.d(fragment, anchor, view);
        }
    }
}
