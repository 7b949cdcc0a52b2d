/*
 * Shows a list of EnvoyDiagnosticResult entries as rows, each with a diagnostic name and its
 * value. The list is a public var. Replacing it does not refresh the view by itself, because the
 * adapter sends no change notice of its own.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.EnvoyDiagnosticResult

import java.util.ArrayList
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.tvDiagnosticResult: TextView get() = findViewById(R.id.tvDiagnosticResult)
private val View.tvDiagnosticValue: TextView get() = findViewById(R.id.tvDiagnosticValue)

class EnvoyDiagnosticResultAdapter(var data: java.util.ArrayList<EnvoyDiagnosticResult>?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = data?.size?:0

    // The id is just the position, so it only tells rows apart by place and not by content.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Each position gets its own view type, so RecyclerView never reuses a holder made for one
    // position at another. onCreateViewHolder ignores viewType, so every type inflates the same
    // layout.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return with(LayoutInflater.from(parent.context)){
            val resultView  = inflate(R.layout.item_view_diagnositic_results, parent,false)
            DiagnosticResultHolder(resultView)
        }
    }

    // The cast assumes every holder came from onCreateViewHolder, which only builds
    // DiagnosticResultHolder.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DiagnosticResultHolder).run {
            // A null entry leaves both TextViews with null text, which shows as empty.
            val result  = data?.get(position)
            itemView.apply {
                tvDiagnosticResult.text = result?.diagnosticName
                tvDiagnosticValue.text = result?.diagnosticValue
            }
        }
    }

    class DiagnosticResultHolder(view: View): RecyclerView.ViewHolder(view)
}
