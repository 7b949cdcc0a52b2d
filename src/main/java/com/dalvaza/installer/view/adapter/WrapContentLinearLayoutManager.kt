/*
 * Extends LinearLayoutManager so that an IndexOutOfBoundsException thrown during layout or
 * vertical scrolling is logged through Timber instead of propagating.
 */
package com.dalvaza.installer.view.adapter

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

/**
 * This is the workaround class to avoid exception reported related IndexOutOfBoundsException only
 */
class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    /**
     * After a caught exception the layout pass just returns, with no retry.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (exception: IndexOutOfBoundsException) {
            Timber.e("meet a Index Out Of Bounds Exception in RecyclerView")

        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        return try {
            super.scrollVerticallyBy(dy, recycler, state)
        } catch (exception: IndexOutOfBoundsException) {
            Timber.e("meet a Index Out Of Bounds Exception in RecyclerView")
            // Returning 0 tells RecyclerView that no scroll distance was consumed in this step.
            0
        }
    }
}
