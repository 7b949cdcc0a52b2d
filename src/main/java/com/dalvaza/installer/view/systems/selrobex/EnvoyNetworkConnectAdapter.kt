/*
 * Shows a list of network names, each row with a join button that taps back to a callback supplied
 * by the caller. onCreateViewHolder inflates one row layout, and onBindViewHolder looks the entry
 * up by position and hands it, with the callback, to the holder's bind. A null list is treated as
 * empty.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import timber.log.Timber

/**
 * Looks the button up again on every access instead of caching it in the holder.
 */
private val android.view.View.btnJoin: android.widget.Button get() = findViewById(R.id.btnJoin)

class EnvoyNetworkConnectAdapter(
    private val items: ArrayList<EnvoyNetworkConnectionList>?,
    private val clickListener: (String?) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this holder type.
        val wifiHolder = holder as EnvoyNetworkConnectHolder
        val list = items?.get(position)
        wifiHolder.bind(list, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_envoy_network, parent, false)
        return EnvoyNetworkConnectHolder(view)
    }

    // A null list gives zero rows, so onBindViewHolder never runs against it.
    override fun getItemCount(): Int =
        items?.size ?: 0

    class EnvoyNetworkConnectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            item: EnvoyNetworkConnectionList?,
            clickListener: (String?) -> Unit
        ) {
            itemView.apply {
                (findViewById<View>(R.id.tvEnvoyNetworkName) as TextView).text = item?.items
                Timber.d("Envoy network name : ${item?.items}")
                // Only a true flag enables the button, so a null item or a null flag leaves it
                // disabled.
                btnJoin.isEnabled = item?.showJoinButton == true
                // Hands the network name of this row to the caller
                btnJoin.setOnClickListener { clickListener.invoke(item?.items) }
            }
        }
    }
}
