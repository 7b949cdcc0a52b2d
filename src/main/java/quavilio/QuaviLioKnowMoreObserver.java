/*
 * Passes LiveData String updates to a QuaviLioKnowMoreFragment: kind 0 feeds setRequiredUrl and
 * every other kind feeds showDialogMessage. Both branches cast to String, so the observed value
 * must be a String or null.
 */
package quavilio;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioKnowMoreFragment;

public final class QuaviLioKnowMoreObserver implements Observer {
    public final int kind;
    public final QuaviLioKnowMoreFragment fragment;

    public QuaviLioKnowMoreObserver(QuaviLioKnowMoreFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                QuaviLioKnowMoreFragment.setRequiredUrl(this.fragment, (String)obj);
                break;
            default:
                QuaviLioKnowMoreFragment.showDialogMessage(this.fragment, (String)obj);
                break;
        }
    }

}
