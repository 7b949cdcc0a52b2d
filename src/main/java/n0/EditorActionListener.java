/*
 * Passes an editor action from a TextView to one of two static handlers and returns that handler's
 * boolean unchanged, which tells the platform whether the action was consumed.
 */
package n0;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalvaza.installer.view.custom.BottomRangeTestSheet;
import com.dalvaza.installer.view.custom.CounterView;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    // selects which handler receives the action and how the target is cast
    public final int id;
    public final Object target;

    public EditorActionListener(Object obj, int id) {
        this.id = id;
        this.target = obj;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Id 0 treats the target as BottomRangeTestSheet and any other id as CounterView; a target
        // of the wrong class makes the cast throw.
        switch (this.id) {
            case 0:
                return BottomRangeTestSheet.handleEditorAction((BottomRangeTestSheet) this.target, textView, actionId, keyEvent);
            default:
                return CounterView.handleEditorAction((CounterView) this.target, textView, actionId, keyEvent);
        }
    }
}
