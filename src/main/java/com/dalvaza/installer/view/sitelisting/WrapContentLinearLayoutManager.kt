/*
 * Gives a RecyclerView a LinearLayoutManager that turns off predictive item animations. It catches
 * IndexOutOfBoundsException during layout and vertical scrolling and logs it instead of letting it
 * propagate.
 */
package com.dalvaza.installer.view.sitelisting

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

class WrapContentLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {

    /**
     * Returning false makes RecyclerView skip the pre-layout pass that predictive animations rely
     * on.
     */
    override fun supportsPredictiveItemAnimations() = false

    // Swallows index errors that RecyclerView may throw when the adapter data changes during layout
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Timber.e("meet a Index Out Of Bounds Exception in RecyclerView")
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return try {
            super.scrollVerticallyBy(dy, recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Timber.e("meet a Index Out Of Bounds Exception in RecyclerView")
            // Reports zero pixels scrolled, so the caller treats the failed scroll as no movement.
            0
        }
    }

}
