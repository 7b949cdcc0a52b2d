/*
 * Forwards a click to the expand or collapse handler of a SelroBexFragment, supplying the
 * FragmentSelroBexBinding captured when the listener was built.
 */
package app.selrobex.listeners;

import android.view.View;

import com.dalvaza.installer.databinding.FragmentSelroBexBinding;
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment;

public final class SelroBexLayoutClickListener
        implements View.OnClickListener
{
    // Selector field used for listener routing
    public final int $$selector;

    // Provided state
    public final SelroBexFragment fragment;
    public final FragmentSelroBexBinding binding;

    // Initialization
    public SelroBexLayoutClickListener(SelroBexFragment fragment, FragmentSelroBexBinding binding, int selector) {
        this.$$selector = selector;
        this.fragment = fragment;
        this.binding = binding;
    }

    @Override
    public final void onClick(View it) {
        // Selector 0 expands; any other value collapses. The binding passed on is the one given to
        // the constructor, not one looked up at click time.
        switch ($$selector) {
        case 0: SelroBexFragment.onLayoutExpandClick(fragment, binding, it); break;
        default: SelroBexFragment.onLayoutCollapseClick(fragment, binding, it); break;
        }
    }
}
