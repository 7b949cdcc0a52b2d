/*
 * Copies a new provision-status list into the fragment's list, hides the shimmer placeholder, and
 * redraws the RecyclerView. A null list is ignored, and the shimmer stays visible.
 */
package com.dalvaza.installer.view.envoy

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R

class ProvisionStatusListObserver (private val fragment: EnvoyProvisionFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val it = value as List<Nothing>?;

        // Handling the UI.
        if (it != null) {
            // The list is cleared and refilled in place, so any holder of the
            // fragment.provisionStatus reference sees the new items without being rebound.
            fragment.provisionStatus.clear();
            fragment.provisionStatus.addAll(it);

            fragment.binding?.shimmerLoading?.shimmerRoot?.visibility = View.GONE;
            val recyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.rvProvisionStatus);
            val adapter = recyclerView.adapter

            if (adapter != null) {
                // A full rebind, because the change is a wholesale replacement with no per-item
                // diff. With no adapter attached, nothing is redrawn.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
