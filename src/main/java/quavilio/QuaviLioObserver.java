/*
 * Forwards LiveData updates to a QuaviLioFragment, with the kind chosen at construction deciding
 * which static handler receives the value.
 */
package quavilio;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioFragment;

public final class QuaviLioObserver implements Observer {
    public final int kind;
    public final QuaviLioFragment fragment;

    public QuaviLioObserver(QuaviLioFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // Only kind 2 carries a non-String value: a Double passed to handlePriceUpdate, and a null
        // reaches the handler as null because the cast does not unbox. Kinds 0 and 1, and every
        // kind above 2, cast to String.
        switch (this.kind) {
            case 0:
                QuaviLioFragment.handleRequiredUrl(this.fragment, (String)obj);
                break;
            case 1:
                QuaviLioFragment.showErrorDialog(this.fragment, (String)obj);
                break;
            case 2:
                QuaviLioFragment.handlePriceUpdate(this.fragment, (Double)obj);
                break;
            default:
                QuaviLioFragment.showResetLayout(this.fragment, (String)obj);
                break;
        }
    }

}
