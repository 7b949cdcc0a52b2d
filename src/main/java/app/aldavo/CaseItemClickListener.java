/*
 * Binds one list item's CaseDetails and a callback to a click, then delegates to the static
 * onItemClick of one of CaseListAdapter's two holder types, so search-result rows and regular case
 * rows share one listener class.
 */
package app.aldavo;

import android.view.View;

import com.dalvaza.installer.core.data.CaseDetails;
import com.dalvaza.installer.view.support.cases.CaseListAdapter;

import kotlin.jvm.functions.Function1;

public final class CaseItemClickListener implements View.OnClickListener {
    /**
     * Passed through untouched to the holder's onItemClick together with details; this class never
     * invokes it itself.
     */
    public final Function1 callback;
    public final CaseDetails details;
    // Chooses which holder's click handler this instance forwards to.
    public final int selector;

    public CaseItemClickListener(Function1 function1, CaseDetails caseDetails, int i) {
        this.selector = i;
        this.callback = function1;
        this.details = caseDetails;
    }

    @Override
    public final void onClick(View view) {
        // 0 selects the search-results holder; any other value selects the regular case holder.
        switch (selector) {
            case 0:
                CaseListAdapter.CaseSearchResultsHolder.onItemClick(callback, details, view);
                return;
            default:
                CaseListAdapter.CaseViewHolder.onItemClick(callback, details, view);
                return;
        }
    }
}
