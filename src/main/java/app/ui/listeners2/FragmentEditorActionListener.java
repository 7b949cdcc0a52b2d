/*
 * Editor-action listener shared by several search screens. It keeps a BaseFragment and a mode, and
 * on each editor action it downcasts the fragment to the screen the mode names and returns that
 * screen's handler result. The boolean goes back to TextView, where true marks the action as
 * handled.
 */
package app.ui.listeners2;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalvaza.installer.view.base.BaseFragment;
import com.dalvaza.installer.view.sitelisting.SystemsListFragment;
import com.dalvaza.installer.view.support.cases.AddCaseFragment;
import com.dalvaza.installer.view.support.cases.CaseFragment;
import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyFragment;
import com.dalvaza.installer.view.support.faq.FAQFragment;

public final class FragmentEditorActionListener implements TextView.OnEditorActionListener {

    public final BaseFragment fragment;
    public final int mode;


    public FragmentEditorActionListener(BaseFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The fragment passed to the constructor must be the subclass that matches mode, or the
        // cast throws ClassCastException; for example, mode 3 needs a ConnectToEnvoyFragment. Any
        // mode above 3 or below 0 is treated as the FAQ case.
        switch (mode) {
            case 0:
            return SystemsListFragment.onSearchEditorAction((SystemsListFragment) fragment, textView, actionId, event);
            case 1:
            return AddCaseFragment.onSearchEditorAction((AddCaseFragment) fragment, textView, actionId, event);
            case 2:
            return CaseFragment.onSearchEditorAction((CaseFragment) fragment, textView, actionId, event);
            case 3:
            return ConnectToEnvoyFragment.onSearchAction((ConnectToEnvoyFragment) fragment, textView, actionId, event);
            default:
            return FAQFragment.onSearchActionSubmitted((FAQFragment) fragment, textView, actionId, event);
        }
    }
}
