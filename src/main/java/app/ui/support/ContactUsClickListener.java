/*
 * Lets one click-listener class serve four buttons of a contact-us fragment. The selector chosen
 * when the listener is built routes each click, with its view, to one of four static fragment
 * handlers.
 */
package app.ui.support;

import android.view.View;

import com.dalvaza.installer.view.support.ContactUsFragment;

public final class ContactUsClickListener implements View.OnClickListener {
    public final int selector;
    public final ContactUsFragment fragment;
    public ContactUsClickListener(ContactUsFragment contactUsFragment, int i) {
        this.selector = i;
        this.fragment = contactUsFragment;
    }
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                ContactUsFragment.f(fragment, view);
                break;
            case 1:
                ContactUsFragment.g(fragment, view);
                break;
            case 2:
                ContactUsFragment.e(fragment, view);
                break;
            // All values other than 0, 1 and 2 land here.
            default:
                ContactUsFragment.k(fragment, view);
        }
    }
}
