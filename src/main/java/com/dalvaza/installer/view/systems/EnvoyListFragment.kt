/*
 * Shows a vertical list of envoys handed in by the caller, with one card of status rows per envoy,
 * and routes the Next button to a connection screen, an error dialog or a SelroBex fragment.
 * newInstance copies the list and the connection flags into fields before the fragment is
 * attached. onCreateView creates the binding, and onActivityCreated then sets up the toolbar, the
 * RecyclerView and the click listener, all of which need that binding. The adapter reads the
 * fragment's list, and each view holder rebuilds its detail rows from scratch on every bind.
 */
package com.dalvaza.installer.view.systems

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentEnvoyStatusListBinding
import com.dalvaza.installer.databinding.ItemEnvoyStatusBinding
import com.dalvaza.installer.databinding.ItemViewSystemStatusTypeBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.listeners.FragmentNavigationListener
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyActivity
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment

import timber.log.Timber

class EnvoyListFragment : BaseFragment() {

    private lateinit var binding: FragmentEnvoyStatusListBinding
    private var system: EnSystem? = null
    /**
     * Set only through newInstance and defaults to false; the Next button reads it only when the
     * preference for all EnvoyR is not set and the phone is connected to an envoy.
     */
    private var isConnectedEnvoyEnvoyR = false
    /**
     * Also set only through newInstance; connectivity callbacks never update it, so it keeps the
     * value given at creation.
     */
    private var isPhoneConnectedToEnvoy = false
    private var fragmentNavigationListener: FragmentNavigationListener? = null

    /**
     * Data for one card: the has and is flags decide which status rows get added, and the status
     * strings supply their text.
     */
    data class EnvoyListModel(
        val serialNumber: String?,
        val isConnectedToItk: Boolean,
        val lastProvisioned: String?,
        val hasLastProvisionedTime: Boolean,
        val associatedDevicesHashMap: Map<Pair<String, String>, Boolean>,
        val dorveRaStatus: String?,
        val consumptionMeterStatus: String?,
        val functionalValidationStatus: String?,
        val isEnsembleEnvoy: Boolean,
        val hasDorveRa: Boolean,
        val hasConsumptionMeter: Boolean,
        val hasFunctionalValidation: Boolean,
        val associatedDevicesList: List<SystemSubStatus>,
        val envoyIndex: Int
    )

    /**
     * Filled by newInstance before the view exists, so the adapter built in setUpRecyclerView
     * already sees every entry.
     */
    private val envoyList = ArrayList<EnvoyListModel>()
    /**
     * Runs after onCreateView, so the lateinit binding is already set when the three setup calls
     * use it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateNavigationBar(getString(R.string.envoy_status_list))
        setUpRecyclerView()
        setUpClickListeners()
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {}
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentEnvoyStatusListBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Decision table for Next, where a null PreferencesManager counts as all EnvoyR being false.
     * With all EnvoyR set and the phone connected, ConnectToEnvoyActivity opens; with all EnvoyR
     * set and no phone connection, the error dialog shows. With all EnvoyR unset, the phone
     * connected and isConnectedEnvoyEnvoyR true, the activity also opens. Every other case pushes
     * SelroBexFragment onto the back stack with animation.
     */
    private fun setUpClickListeners() {
        binding.btnNext.setOnClickListener {
            val pm = PreferencesManager.getInstance(context)
            if (pm != null && pm.getHasAllEnvoyR()) {
                if (isPhoneConnectedToEnvoy) {
                    activity?.startActivity(Intent(activity, ConnectToEnvoyActivity::class.java))
                } else showSelroBexDialog(getString(R.string.error_envoy_not_connected))
            } else if (isPhoneConnectedToEnvoy) {
                if (isConnectedEnvoyEnvoyR) {
                    activity?.startActivity(Intent(activity, ConnectToEnvoyActivity::class.java))
                } else (activity as MainActivity).addFragment(
                    SelroBexFragment.newInstance(
                        system,
                        false,
                        fragmentNavigationListener
                    ),
                    addToBackStack = true,
                    animate = true
                )
            } else (activity as MainActivity).addFragment(
                SelroBexFragment.newInstance(
                    system,
                    false,
                    fragmentNavigationListener
                ),
                addToBackStack = true,
                animate = true
            )
        }
    }

    /**
     * The adapter gets the fragment's own list reference, so it shows whatever newInstance copied
     * in.
     */
    private fun setUpRecyclerView() {
        binding.rvEnvoyList.run {
            val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            layoutManager = mLayoutManager
            adapter = EnvoyListAdapter(envoyList)
            (this.adapter as EnvoyListAdapter).notifyDataSetChanged()
        }
    }


    inner class EnvoyListAdapter(private val envoyList: List<EnvoyListModel>?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return EnvoyListViewHolder(
                ItemEnvoyStatusBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        /**
         * A null list yields null data, and setData handles that by showing the not connected and
         * error states.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is EnvoyListViewHolder) {
                holder.setData(envoyList?.get(position))
            }
        }

        /**
         * A null list counts as zero items, so the RecyclerView stays empty instead of throwing.
         */
        override fun getItemCount(): Int {
            return envoyList?.size ?: 0
        }

        inner class EnvoyListViewHolder(private val itemBinding: ItemEnvoyStatusBinding) :
            RecyclerView.ViewHolder(itemBinding.root) {
            /**
             * Captured once when the holder is created, before any bind changes them, so a
             * recycled holder that was highlighted for an ITK connection can be returned to its
             * original look.
             */
            private val defaultTitleColors = itemBinding.tvEnvoySerialNum.textColors
            private val defaultBackground = itemBinding.root.background
            fun setData(data: EnvoyListModel?) {
                val context = itemBinding.llEnvoyDetails.context
                // For an ensemble envoy with serial 123, the title reads as the envoy string, then
                // 123, then the storage string in parentheses; otherwise the storage suffix is
                // left out.
                itemBinding.tvEnvoySerialNum.text = if (data?.isEnsembleEnvoy == true) {
                    "${context.getString(R.string.envoy)} ${data.serialNumber} (${context.getString(R.string.storage)})"
                } else "${context.getString(R.string.envoy)} ${data?.serialNumber}"
                // Holders are recycled, so earlier rows must be cleared; without this, each rebind
                // would stack new rows under the old ones.
                itemBinding.llEnvoyDetails.removeAllViews()
                val isConnectedToItkStatus = setViewStatus(data?.isConnectedToItk == true, if (data?.isConnectedToItk == true) getString(R.string.connected_to_itk) else getString(R.string.not_connected_to_itk))
                // Always built, but added below only when hasLastProvisionedTime is true, so the
                // text never shows without a time.
                val lastSyncedStatus = setViewStatus(data?.hasLastProvisionedTime == true, data?.lastProvisioned)

                // Connected cards get an orange title, a card background and tinted rows. The else
                // branch undoes that, because a recycled holder may still carry the highlight from
                // an earlier connected envoy.
                if (data?.isConnectedToItk == true) {
                itemBinding.tvEnvoySerialNum.setTextColor(ContextCompat.getColor(context, R.color.dusty_orange))
                itemBinding.root.background = ContextCompat.getDrawable(context, R.drawable.shape_envoy_list)
                    isConnectedToItkStatus.root.setBackgroundColor(ContextCompat.getColor(context, R.color.off_white_80))
                    lastSyncedStatus.root.setBackgroundColor(ContextCompat.getColor(context, R.color.off_white_80))
                } else {
                    itemBinding.tvEnvoySerialNum.setTextColor(defaultTitleColors)
                    itemBinding.root.background = defaultBackground
                }
                itemBinding.llEnvoyDetails.addView(isConnectedToItkStatus.root)
                if (data?.hasLastProvisionedTime == true) itemBinding.llEnvoyDetails.addView(
                    lastSyncedStatus.root
                )
                // Device rows come after the ITK and last provisioned rows. Each row shows a tick
                // only for State.COMPLETE and puts a ": " before the value. An exception is logged
                // and stops the rest of the devices from being added, while the rows that follow
                // still get built.
                if (data != null) {
                    try {
                        data.associatedDevicesList?.forEach {
                            val stateDetails = ItemViewSystemStatusTypeBinding.inflate(
                                LayoutInflater.from(itemView.context),
                                itemBinding.llEnvoyDetails,
                                false
                            ).apply {
                                statusIcon.setImageDrawable(itemBinding.llEnvoyDetails.context.getDrawable(if (it.state == State.COMPLETE) R.drawable.ic_tick_s_dark else R.drawable.ic_error_o))
                                tvStatus.text = it.statusName
                                tvStatusValue.text = ": ${it.statusValue}"
                            }
                            if (data.isConnectedToItk) {
                                stateDetails.root.setBackgroundColor(ContextCompat.getColor(context,R.color.off_white_80))
                            }
                            itemBinding.llEnvoyDetails.addView(stateDetails.root)
                        }
                    } catch (e: Exception) {
                        Timber.i(e)
                    }
                }
                // The dorveRa row ticks only when its text exactly matches the production meter
                // configured string, and the consumption row works the same way with its own
                // string. Any other text, including null, shows the error icon.
                val dorveRaStatusView = setViewStatus(data?.dorveRaStatus == getString(R.string.production_meter_configured), data?.dorveRaStatus)
                val consumptionMeterStatusView= setViewStatus(data?.consumptionMeterStatus == getString(R.string.consumption_meter_configured), data?.consumptionMeterStatus)
                // The icon depends on hasFunctionalValidation, but whether the row appears depends
                // on isEnsembleEnvoy.
                val functionalValidationStatusView =  setViewStatus(data?.hasFunctionalValidation == true, data?.functionalValidationStatus)
                // The devices loop, which runs before this, has already tinted its own rows the
                // same way when the envoy is connected.
                if (data?.isConnectedToItk == true) {
                    dorveRaStatusView.root.setBackgroundColor(ContextCompat.getColor(context,R.color.off_white_80))
                    consumptionMeterStatusView.root.setBackgroundColor(ContextCompat.getColor(context,R.color.off_white_80))
                    functionalValidationStatusView.root.setBackgroundColor(ContextCompat.getColor(context,R.color.off_white_80))
                }
                if (data?.hasDorveRa == true) itemBinding.llEnvoyDetails.addView(
                    dorveRaStatusView.root
                )
                if (data?.hasConsumptionMeter == true) itemBinding.llEnvoyDetails.addView(
                    consumptionMeterStatusView.root
                )
                if (data?.isEnsembleEnvoy == true) itemBinding.llEnvoyDetails.addView(
                    functionalValidationStatusView.root)
            }

            /**
             * Inflates without attaching so the caller decides whether the row appears. The value
             * text is hidden, so only the icon and the given text show; a true iconLogic picks the
             * tick and false picks the error icon.
             */
            private fun setViewStatus(
                iconLogic: Boolean,
                tvStatusText: String?
            ): ItemViewSystemStatusTypeBinding {
                //    this lets us use the local biding object of that paricular holder to inflate the any custom view on runtime.
                val binding = ItemViewSystemStatusTypeBinding.inflate(
                    LayoutInflater.from(itemView.context),
                    itemBinding.llEnvoyDetails,
                    false
                )
                binding.statusIcon.setImageDrawable(itemBinding.llEnvoyDetails.context.getDrawable(if (iconLogic) R.drawable.ic_tick_s_dark else R.drawable.ic_error_o))
                binding.tvStatus.text = tvStatusText
                binding.tvStatusValue.visibility = View.GONE
                return binding
            }
        }
    }

    companion object {
        /**
         * Builds the fragment and sets its fields inside apply, so they hold their values before
         * onCreateView and onActivityCreated run.
         */
        fun newInstance(
            system: EnSystem?,
            envoyList: ArrayList<EnvoyListModel>,
            isConnectedEnvoyEnvoyR: Boolean = false,
            isPhoneConnectedToEnvoy: Boolean = false,
            fragmentNavigationListener: FragmentNavigationListener? = null
        ) = EnvoyListFragment().apply {
            this.system = system
            this.isConnectedEnvoyEnvoyR = isConnectedEnvoyEnvoyR
            this.isPhoneConnectedToEnvoy = isPhoneConnectedToEnvoy
            this.fragmentNavigationListener = fragmentNavigationListener
            // Adds the caller's entries to the fragment's own list, so later changes to the
            // caller's list itself do not show up in this fragment.
            this.envoyList.addAll(envoyList)
        }
    }

    /**
     * The back arrow passes the click to the activity's onBackPressed, so it acts like the system
     * back button.
     */
    private fun updateNavigationBar(title: String) {
        binding.toolbarEnovyList.apply {
            addHeaderTitles(title)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }
}
