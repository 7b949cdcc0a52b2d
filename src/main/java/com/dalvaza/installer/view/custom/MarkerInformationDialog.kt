/*
 * Shows a bottom-anchored sheet that summarises one system: its address, name, sync state, status
 * and site id. Callers set systemData and syncClickListener before the view is created, because
 * onViewCreated reads systemData once to fill the labels and the tap handlers read both fields
 * later. The three tap targets go to companion functions that take the dialog as an argument.
 * Directions opens a map at the stored coordinates. Sync hands the system to the host listener,
 * which reports back through OnSyncCompleteListener to update the cloud icon. The site-info area
 * opens SystemStatusFragment in MainActivity and closes the dialog.
 */
package com.dalvaza.installer.view.custom

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.DialogMarkerInformationBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SiteStage
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import java.util.Locale
import timber.log.Timber

class MarkerInformationDialog : DialogFragment() {

    private lateinit var binding: DialogMarkerInformationBinding
    var systemData: EnSystem? = null
        /**
         * The generated setter is renamed on the JVM so that it does not clash with the explicit
         * setSystemData function below, which has the same signature.
         */
        @JvmName("assignSystemData") set
    var syncClickListener: SyncClickListener? = null
        @JvmName("assignSyncClickListener") set

    /**
     * Setting the listener after the view exists still works, because startSync reads this field
     * each time sync is tapped.
     */
    fun setSyncClickListener(syncClickListener: SyncClickListener?) {
        this.syncClickListener = syncClickListener
    }

    /**
     * The labels are filled only in onViewCreated, so setting the data after that point does not
     * refresh them.
     */
    fun setSystemData(systemData: EnSystem?) {
        this.systemData = systemData
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The transparent window background lets the layout's own shape show, and the gravity pins
        // the sheet to the bottom of the screen.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.BOTTOM
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogMarkerInformationBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * On every resume the window is stretched to the full display width, while its height still
     * wraps the content.
     */
    override fun onResume() {
        super.onResume()
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpDefaults()
        setUpClickListeners()
    }

    private fun setUpDefaults() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_address).text = systemData?.address?.format()
        requireView().findViewById<AppCompatTextView>(R.id.tv_system_name).text = systemData?.systemName
        requireView().findViewById<AppCompatImageView>(R.id.iv_sync_status).setImageResource(if (systemData?.isLocallyStored == true) R.drawable.ic_cloud_on_green else R.drawable.ic_cloud_off)
        requireView().findViewById<AppCompatTextView>(R.id.tv_system_status).text = Utility.getSystemStatus(context, systemData?.status)

        // Stage numbers are one-based here: a system counts as commissioned only when its stage
        // equals COMPLETE's ordinal plus one.
        val isCommissioned = (systemData?.stage == Constants.Stage.COMPLETE.ordinal + 1)
        // A null status falls back to the "unknown" string, which never matches NORMAL.
        // Upper-casing with Locale.ROOT lets "normal" match on any device locale.
        val isNormal = (systemData?.status?.uppercase(Locale.ROOT)
            ?: getString(R.string.unknown)) == Constants.Status.NORMAL.name

        // A commissioned system that is not normal gets pink status text. A stage below complete,
        // with null read as 0, gets an "incomplete" message and pink text. Every other case,
        // including a stage above complete, gets green text.
        if (isCommissioned && !isNormal) {
            context?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tv_system_status)
                        .setTextColor(ContextCompat.getColor(it, R.color.warm_pink))
            }
        } else if ((systemData?.stage
                ?: 0) < (Constants.Stage.COMPLETE.ordinal + 1)
        ) {
            // This replaces the status text set earlier with "incomplete", the stage number and
            // that stage's name as resolved by SiteStage.fromValue.
            requireView().findViewById<AppCompatTextView>(R.id.tv_system_status)
                    .text = getString(R.string.incomplete_)
                .plus(". ")
                .plus(getString(R.string.stage_info, systemData?.stage, getString(SiteStage.fromValue(systemData?.stage).stringResId)))
            context?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tv_system_status)
                        .setTextColor(ContextCompat.getColor(it, R.color.warm_pink))
            }
        } else {
            context?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tv_system_status)
                        .setTextColor(ContextCompat.getColor(it, R.color.frog_green))
            }
        }

        // A missing id or one that is zero or below shows the n/a label instead of a number.
        val id = systemData?.systemId ?: 0L
        requireView().findViewById<AppCompatTextView>(R.id.tv_system_id).text = String.format(
            getString(R.string.site_id).plus(":").plus(if (id > 0) id.toString() else getString(R.string.na)), *arrayOf<Any>()
        )
    }

    private fun setUpClickListeners() {
        requireView().findViewById<AppCompatButton>(R.id.btn_direction).setOnClickListener {
            launchDirections(this, it)
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_sync).setOnClickListener {
            startSync(this, it)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_site_info)?.setOnClickListener {
            openSystemStatus(this, it)
        }
    }

    companion object {
        /**
         * The status screen opens when the device is online or the system is stored locally. If
         * the host is not MainActivity, nothing happens and the dialog stays open. Offline systems
         * that are not stored locally show a toast.
         */
        private fun openSystemStatus(fragment: MarkerInformationDialog, view: View) {
            if (NetworkUtility.isDeviceOnLine(fragment.context) ||
                fragment.systemData?.isLocallyStored == true) {
                if (fragment.activity is MainActivity) {
                    (fragment.activity as MainActivity).addFragment(
                        SystemStatusFragment.newInstance(fragment.systemData?.systemId, fragment.systemData),
                        true, true
                    )
                    // The dialog is dismissed only after the fragment has been added.
                    fragment.dismiss()
                }
            } else {
                Utility.showToast(fragment.context, fragment.getString(R.string.network_unavailable))
            }
        }

        private fun launchDirections(fragment: MarkerInformationDialog, view: View) {
            // Null coordinates are passed on as they are, and a missing street1 gives an empty map
            // label.
            val latitude = fragment.systemData?.address?.latitude
            val longitude = fragment.systemData?.address?.longitude
            val label = fragment.systemData?.address?.street1 ?: ""
            Utility.launchGoogleMap(fragment.context, latitude, longitude, label)
            AnalyticsUtil.getInstance().logEvent(fragment.context, "directions_tapped", null)
            Timber.w("directions got clicked")
        }

        private fun startSync(fragment: MarkerInformationDialog, view: View) {
            // The tap is logged even when no listener is set. In that case nothing else happens.
            AnalyticsUtil.getInstance().logEvent(fragment.context, "sync_tapped", null)
            fragment.syncClickListener?.onSyncTapped(fragment.systemData, object : OnSyncCompleteListener {
                override fun onSyncComplete(system: EnSystem?, isSynced: Boolean) {
                    // The callback may arrive after the dialog's view is gone, in which case
                    // the icon update is skipped.
                    fragment.view?.findViewById<AppCompatImageView>(R.id.iv_sync_status)?.let {
                        // The icon uses the same two drawables as the initial state in
                        // setUpDefaults.
                        it.setImageResource(if (isSynced) R.drawable.ic_cloud_on_green else R.drawable.ic_cloud_off)
                    }
                }
            })
        }
    }

    /**
     * The host calls this back with the sync result. It is the only path that changes the cloud
     * icon after the dialog opens.
     */
    interface OnSyncCompleteListener {
        fun onSyncComplete(system: EnSystem?, isSynced: Boolean)
    }

    /**
     * The host implements this. It receives the dialog's system and a completion listener that
     * updates the icon.
     */
    interface SyncClickListener {
        fun onSyncTapped(system: EnSystem?, syncListener: OnSyncCompleteListener?)
    }
}
