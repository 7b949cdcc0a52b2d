package com.dalvaza.installer.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PaginatedRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    var isLoading = false
    var isLoadingComplete = false

    // Listener of the developer
    var listener: OnLoadBottomListener? = null

    // Abstracted scroll listener
    private val scrollListener = object : OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val layoutManager =
                layoutManager
                    ?: return  // No need to process if layoutManager not set yet
            // Only downward scrolls can trigger a load, so upward scrolling never requests more
            // pages.
            if (dy <= 0) return

            // Extract the currentCount
            val currentCount = layoutManager.childCount

            // Extract the totalCount
            val totalCount = layoutManager.itemCount

            // Extract the positionFirstItemVisible
            val positionFirstItemVisible = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

            // Bottom reached?
            if (!isLoadingComplete && !isLoading && totalCount - currentCount <= positionFirstItemVisible + currentCount) {
                // The caller must reset isLoading after each page, and set isLoadingComplete when
                // there is nothing left, or no further loads fire.
                this@PaginatedRecyclerView.isLoading = true
                listener?.onLoadMore()
            }
        }
    }

    // Adding new scroll listener
    init {
        addOnScrollListener(scrollListener)
    }

    // Interface for on load interactions
    interface OnLoadBottomListener {
        // When bottom reached
        fun onLoadMore()
    }
}
