/*
 * Routes a click to one of two static CounterView handlers based on the integer given at
 * construction, with the held counter view and the clicked view as arguments.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.CounterView;

public final class CounterViewClickListener implements View.OnClickListener {
    // selects which handler receives the click
    public final int id;
    public final CounterView counterView;

    public CounterViewClickListener(CounterView counterView, int id) {
        this.id = id;
        this.counterView = counterView;
    }

    @Override
    public final void onClick(View view) {
        // Only id 0 selects the first handler; all other values take the second.
        switch (this.id) {
            case 0:
                CounterView.onFirstClick(this.counterView, view);
                return;
            default:
                CounterView.onSecondClick(this.counterView, view);
                return;
        }
    }
}
