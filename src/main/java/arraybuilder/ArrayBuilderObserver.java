/*
 * Receives LiveData updates and routes each value to one of five static ArrayBuilderActivity
 * handlers, with the integer kind picking both the handler and the cast applied to the value. The
 * observer must be registered on LiveData whose element type matches its kind: Boolean for 0 and
 * 1, LoginResponse for 2, String for 3, and Error for anything else. A mismatch fails with
 * ClassCastException when a value arrives, not at registration.
 */
package arraybuilder;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.LoginResponse;
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity;

public final class ArrayBuilderObserver implements Observer {
    // Selects which activity callback this observer forwards to
    public final int kind;
    public final ArrayBuilderActivity activity;

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object obj) {
        int i = this.kind;
        ArrayBuilderActivity arrayBuilderActivity = this.activity;
        // A null emission passes every cast and reaches the handler as null. Any kind above 3 or
        // below 0 reaches the error handler.
        switch (i) {
            case 0:
                ArrayBuilderActivity.onAccessGrantedResult(arrayBuilderActivity, (Boolean) obj);
                return;
            case 1:
                ArrayBuilderActivity.showAccessCheckProgress(arrayBuilderActivity, (Boolean) obj);
                return;
            case 2:
                ArrayBuilderActivity.loadArrayBuilderOnLogin(arrayBuilderActivity, (LoginResponse) obj);
                return;
            case 3:
                ArrayBuilderActivity.showLoadError(arrayBuilderActivity, (String) obj);
                return;
            default:
                ArrayBuilderActivity.showViewModelError(arrayBuilderActivity, (com.dalvaza.installer.model.data.Error) obj);
                return;
        }
    }

    public ArrayBuilderObserver(ArrayBuilderActivity arrayBuilderActivity, int i) {
        this.kind = i;
        this.activity = arrayBuilderActivity;
    }
}
