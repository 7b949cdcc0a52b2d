/*
 * Routes view clicks to four EnchargeListFragmentOld handlers, passing the stored fragment and the
 * clicked view. Two are named under setSwipeListener and two under onViewCreated.
 */
package app.dialogs;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeListFragmentOld;

public final class EnchargeListOldClickListener implements View.OnClickListener {
    // selects which fragment callback onClick forwards to
    public final int kind;
    public final EnchargeListFragmentOld fragment;

    public EnchargeListOldClickListener(EnchargeListFragmentOld enchargeListFragmentOld, int i) {
        this.kind = i;
        this.fragment = enchargeListFragmentOld;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 and 1 reach the two setSwipeListener$lambda$3 handlers and kind 2 reaches
        // onViewCreated$lambda$6. Kind 3, or any other value, reaches onViewCreated$lambda$7.
        switch (this.kind) {
            case 0:
                EnchargeListFragmentOld.setSwipeListener$lambda$3$lambda$1(this.fragment, view);
                return;
            case 1:
                EnchargeListFragmentOld.setSwipeListener$lambda$3$lambda$2(this.fragment, view);
                return;
            case 2:
                EnchargeListFragmentOld.onViewCreated$lambda$6(this.fragment, view);
                return;
            default:
                EnchargeListFragmentOld.onViewCreated$lambda$7(this.fragment, view);
                return;
        }
    }
}
