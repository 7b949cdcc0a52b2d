/*
 * Shows the details of one charger passed in as a parcelable argument, then asks the view model
 * for fresh data and redraws the screen when it arrives. onViewCreated reads the arguments, draws
 * the title and first rows from the passed object, registers the observer and the pull-to-refresh
 * listener, and only then starts a fetch when both the serial number and system id are known. Each
 * successful resource redraws the rows and status views and posts an empty fragment result. Every
 * resource, success or not, hides the loading views and stops the refresh spinner.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentSelreRoDetailBinding
import com.dalvaza.installer.databinding.LayoutDetailItemBinding
import com.dalvaza.installer.model.data.Resource
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoIxroLiaState
import com.dalvaza.installer.view.systems.daltenor.evse.viewmodel.SelreRoDetailViewModel
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint
class SelreRoDetailFragment : Hilt_SelreRoDetailFragment() {
    private lateinit var binding: FragmentSelreRoDetailBinding

    /**
     * Kept from the arguments so that pull-to-refresh can repeat the same request without reading
     * the bundle again.
     */
    private var serialNo: Long? = null
    private var systemId: Long? = null

    private val viewModel: SelreRoDetailViewModel by viewModels()

    companion object {

        // The two keys written here must match the keys read back in onViewCreated, or the screen
        // opens with no data and no fetch.
        fun newInstance(selreRo: SelreRo, systemId: Long): SelreRoDetailFragment {
            val bundle = Bundle()
            val fragment = SelreRoDetailFragment()
            bundle.putParcelable("BUNDLE_KEY_EV_CHARGER_DATA", selreRo)
            bundle.putLong("BUNDLE_KEY_EV_CHARGER_SYSTEM_ID", systemId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentSelreRoDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val selreRo = arguments?.getParcelable<SelreRo>("BUNDLE_KEY_EV_CHARGER_DATA")
        serialNo = selreRo?.serialNo
        // Bundle.getLong returns 0 for a missing key, so systemId is null only when there are no
        // arguments at all.
        systemId = arguments?.getLong("BUNDLE_KEY_EV_CHARGER_SYSTEM_ID")

        if (selreRo != null) {
            val title = selreRo.name ?: getString(R.string.iq_ev_charger)
            updateNavigationBar(title)
            updateUi(selreRo)
        } else {
            updateNavigationBar(getString(R.string.iq_ev_charger))
        }

        // The observer and the refresh listener are set up before the first fetch is started.
        setObservers()
        setPullToRefresh()

        if (serialNo != null && systemId != null) {
            viewModel.getUpdatedSelreRoData(systemId!!, serialNo!!)
        } else {
            // With no ids no request is made, so the loading views are hidden here. Otherwise they
            // stay visible until the first resource reaches onSelreRoResource.
            hideLoading()
        }
    }

    private fun setObservers() {
        viewModel.selreRo.observe(this) { resource -> onSelreRoResource(resource) }
    }

    private fun setPullToRefresh() {
        binding.layoutPullToRefresh.setRefreshListener(object : ReloadFrameLayout.OnRefreshListener {
            override fun onRefresh() {
                Timber.i("#IQSelreRo: Pulled to refresh ev charger detail")
                // When offline, the spinner is stopped and the method returns without making a
                // request.
                val deviceOnLine = NetworkUtility.isDeviceOnLine(context)
                if (!deviceOnLine) {
                    Utility.showToast(context, getString(R.string.internet_error))
                    binding.layoutPullToRefresh.setRefreshing(false)
                    return
                }

                if (systemId != null && serialNo != null) {
                    viewModel.getUpdatedSelreRoData(systemId!!, serialNo!!)
                } else {
                    binding.layoutPullToRefresh.setRefreshing(false)
                }
            }
        })
    }

    private fun onSelreRoResource(resource: Resource<*>) {
        // Only a Success with non-null data redraws the screen, so a failed refresh keeps the
        // values already shown. The cast assumes that the data is a SelreRo.
        if (resource is Resource.Success<*> && resource.data != null) {
            updateUi(resource.data as SelreRo)
            // The result carries an empty bundle. Only its key signals a listener that fresh
            // charger data was loaded.
            setFragmentResult("IQ_EV_CHARGER_CACHE_UPDATED", bundleOf())
        }
        hideLoading()
        binding.layoutPullToRefresh.setRefreshing(false)
    }

    private fun hideLoading() {
        // Makes the content container visible and removes the spinner and loading text.
        binding.layoutPullToRefresh.visibility = View.VISIBLE
        binding.selreRoProgressBar.visibility = View.GONE
        binding.tvLoading.visibility = View.GONE
    }

    private fun updateNavigationBar(title: String) = with(binding) {
        tbDetails.addHeaderTitles(title)
        tbDetails.setNavigationIcon(R.drawable.ic_back)
        tbDetails.setNavigationOnClickListener { onNavigateBack(it) }
    }

    private fun onNavigateBack(view: View) {
        activity?.onBackPressed()
    }

    private fun updateUi(selreRo: SelreRo) {
        // Holds label and value pairs in display order. A null value is shown as the N/A string
        // below. For example, a chargingCurrent of 32 becomes "32 " followed by the unit string.
        val selreRoDetailMap = mutableListOf<Pair<String, String?>>()
        selreRoDetailMap.add(Pair(getString(R.string.name), selreRo.displayName))
        selreRoDetailMap.add(Pair(getString(R.string.serial_no), selreRo.serialNo?.toString()))
        selreRoDetailMap.add(Pair(getString(R.string.model), selreRo.model))
        selreRoDetailMap.add(
            Pair(
                getString(R.string.rated_charging_current),
                selreRo.chargingCurrent?.let { "$it ${getString(R.string.iq_ev_charger_current_unit)}" }
            )
        )
        selreRoDetailMap.add(
            Pair(getString(R.string.iq_ev_charger_firmware), selreRo.firmwareVersion)
        )

        // clear the item container before adding items
        binding.llItemContainer.removeAllViews()

        // Inflates one row per pair. The container was emptied first, so repeated updates replace
        // the rows instead of appending duplicates.
        for (i in selreRoDetailMap) {
            val itemLayoutBinding = LayoutDetailItemBinding.inflate(
                LayoutInflater.from(context),
                binding.llItemContainer,
                false
            )

            itemLayoutBinding.tvStatus.setText(i.first)
            itemLayoutBinding.tvStatusValue.setText(i.second ?: getString(R.string.na))
            binding.llItemContainer.addView(itemLayoutBinding.root)
        }

        // NORMAL gets the green icon and ERROR the red one. Every other state, null included,
        // falls back to orange.
        binding.subStatusIcon.setImageResource(
            when (selreRo.ixroLiaState) {
                SelreRoIxroLiaState.NORMAL -> R.drawable.ic_green_connected
                SelreRoIxroLiaState.ERROR -> R.drawable.ic_red
                else -> R.drawable.ic_orange_circle
            }
        )

        // Five states have their own text. Any other value, including null, shows the unknown
        // string.
        binding.tvDeviceStatus.text = when (selreRo.ixroLiaState) {
            SelreRoIxroLiaState.NORMAL -> getString(R.string.normal)
            SelreRoIxroLiaState.ERROR -> getString(R.string.error)
            SelreRoIxroLiaState.EVSE_NOT_REPORTING -> {
                getString(R.string.evse_not_reporting)
            }
            SelreRoIxroLiaState.WARNING -> getString(R.string.warning)
            SelreRoIxroLiaState.RETIRED -> getString(R.string.retired)
            else -> getString(R.string.unknown)
        }

        // last updated status
        binding.tvLastUpdate.text = getString(
            R.string.last_reported,
            selreRo.lastReportedAt?.let {
                // The pattern uses a 12-hour clock with an AM/PM marker. A null timestamp puts the
                // N/A string into the last-reported text instead.
                DateUtils.DateFormat.get("dd MMM yyyy, hh:mm aa")
                    .format(it)
            } ?: getString(R.string.na)
        )

        // The troubleshooting panel appears only for ERROR and EVSE_NOT_REPORTING. It is hidden
        // for every other state, so a redraw after recovery removes it.
        when (selreRo.ixroLiaState) {
            SelreRoIxroLiaState.ERROR -> {
                binding.troubleshootInfo.visibility = View.VISIBLE
                binding.troubleshootInfoText.text = getString(R.string.iq_ev_charger_error_trouble_shoot)
            }
            SelreRoIxroLiaState.EVSE_NOT_REPORTING -> {
                binding.troubleshootInfo.visibility = View.VISIBLE
                binding.troubleshootInfoText.text = getString(R.string.iq_ev_charger_not_reporting_trouble_shoot)
            }
            else -> {
                binding.troubleshootInfo.visibility = View.GONE
            }
        }
    }
}
