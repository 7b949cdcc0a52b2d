/*
 * Wraps a BaseActivity and a kind code so that one Runnable class can be posted for either the
 * double-back-press reset or one of three network state handlers. run reads kind on each call and
 * forwards the stored activity.
 */
package app.callbacks.base;

import com.dalvaza.installer.view.base.BaseActivity;
import com.dalvaza.installer.view.base.BaseActivity$setUpNetworkChangeListener$1;

// Runnable that calls one of the BaseActivity handlers, picked by kind
public final class BaseActivityRunnable implements Runnable {

    public final int kind;
    public final BaseActivity activity;

    public BaseActivityRunnable(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Kind 0 resets the back press, and kinds 1 and 2 handle network available and network
        // lost. Any other value, such as 3 or -1, falls to the unavailable handler.
        switch (kind) {
            case 0: activity.resetDoubleBackPress(activity); break;
            case 1: BaseActivity$setUpNetworkChangeListener$1.handleNetworkAvailable(activity); break;
            case 2: BaseActivity$setUpNetworkChangeListener$1.handleNetworkLost(activity); break;
            default: BaseActivity$setUpNetworkChangeListener$1.handleNetworkUnavailable(activity);
        }
    }
}
