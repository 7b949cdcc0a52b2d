/*
 * Shows a list of EnvoyFirmwareVersion entries in a RecyclerView, one row each with the version
 * text, a download status line and a help icon. The adapter keeps the list passed to its
 * constructor and refills that same list when given new data. Partial binds read a Bundle of
 * change keys: a status change reloads only the status line, while a version name change rebinds
 * the whole row. The status text and colour are computed on an IO coroutine and then applied on
 * the main thread.
 */
package com.dalvaza.installer.view.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemEnvoyFirmwareVersionBinding
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.extensions.getCompatColor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EnvoyFirmwareVersionAdapter(
    private val data: ArrayList<EnvoyFirmwareVersion>,
    private val context: Context
) :
    RecyclerView.Adapter<EnvoyFirmwareVersionAdapter.EnvoyFirmwareVersionViewHolder>() {

    /**
     * Overwritten on every onCreateViewHolder, so rows are always updated through each holder's
     * own binding rather than this field.
     */
    private lateinit var binding: ItemEnvoyFirmwareVersionBinding

    fun updateAdapter(newList: ArrayList<EnvoyFirmwareVersion>) {
        // Empties and refills the list object given to the constructor instead of swapping the
        // reference, then redraws every row.
        data.clear()
        data.addAll(newList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): EnvoyFirmwareVersionViewHolder {
        binding = ItemEnvoyFirmwareVersionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return EnvoyFirmwareVersionViewHolder(binding, context)
    }

    override fun onBindViewHolder(holder: EnvoyFirmwareVersionViewHolder, position: Int) {
        // A row exists at position, so the list is non-empty here and the help icon is shown.
        holder.setData(data[position], data.isNotEmpty())
    }

    override fun onBindViewHolder(
        holder: EnvoyFirmwareVersionViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {

        // An empty payload list means a full bind, the same as the two-argument overload.
        if (payloads.isEmpty()) {
            holder.setData(data[position], data.isNotEmpty())
        } else {
            // Cleared for any non-empty payload; if the bundle holds neither known key, the status
            // line stays blank.
            holder.binding.tvStatus.text = null
            // Payload bundle keys tell which parts of the item changed
            for (payload in (payloads[0] as? Bundle)?.keySet() ?: setOf()) {
                // Only the first payload's keys are read, and a payload that is not a Bundle
                // yields no keys.
                when (payload) {
                    "STATUS_DIFF" -> {
                        // INVISIBLE keeps the row's layout space until setStatus makes the line
                        // visible again.
                        holder.binding.tvStatus.visibility = View.INVISIBLE
                        holder.setStatus(data[position])
                    }
                    "VERSION_NAME_DIFF" -> {
                        holder.setData(data[position], data.isNotEmpty())
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    companion object

    class EnvoyFirmwareVersionViewHolder(
        val binding: ItemEnvoyFirmwareVersionBinding,
        val context: Context
    ) : RecyclerView.ViewHolder(binding.root) {
        fun setData(envoyFirmwareVersion: EnvoyFirmwareVersion, showHelp: Boolean) {
            // With no version name, the row shows the not-available text and the status line is
            // removed from the layout with GONE.
            if (envoyFirmwareVersion.versionName == null) {
                with(binding) {
                    tvVersion.visibility = View.VISIBLE
                    tvStatus.visibility = View.GONE
                    tvVersion.text = tvStatus.context.getString(R.string.not_available_to_download)
                }
            } else {
                with(binding) {
                    tvVersion.visibility = View.VISIBLE
                    tvVersion.text = envoyFirmwareVersion.versionName
                    setStatus(envoyFirmwareVersion)
                }
            }

            // The listener is set again on every bind, so a recycled holder opens the help text of
            // its current item.
            binding.ivHelp.apply {
                if (showHelp) {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        showFirmwareHelp(
                            this@EnvoyFirmwareVersionViewHolder.context.getString(
                                envoyFirmwareVersion.envoyVersionInfo.helpTextRes
                            )
                        )
                    }
                } else {
                    visibility = View.GONE
                }
            }
        }

        private fun showFirmwareHelp(message: String) {
            (context as? Activity)?.apply {
                DialogUtils.showCenteredDialog(
                    this,
                    message,
                    { dialogInterface, _ -> dialogInterface.dismiss() },
                    null,
                    null,
                    getString(R.string.ok_got_it),
                    null,
                    true
                )
            }
        }

        fun setStatus(envoyFirmwareVersion: EnvoyFirmwareVersion) {
            binding.tvStatus.visibility = View.VISIBLE
            // The status lookup runs off the main thread. Its text (first) and colour (second) are
            // then applied on Main, because views must be changed there.
            CoroutineScope(Dispatchers.IO).launch {
                val status =
                    envoyFirmwareVersion.getDownloadStatusText(context, envoyFirmwareVersion)
                withContext(Dispatchers.Main) {
                    binding.tvStatus.text = status.first
                    binding.tvStatus.setTextColor(context.getCompatColor(status.second))
                }
            }
        }
    }
}
