/*
 * Shows a dialog with the latest home consumption reading and the time it was shown, and lets the
 * user continue, cancel or reload. In onViewCreated the fragment creates its view model, seeds
 * that view model's repository with envoyList and starts a meter fetch. It also observes the
 * current reading to refresh the text, and observes the meters response to request readings.
 * ButtonClickHandler reads consumptionMeterConfigViewModel and buttonClickListener back from this
 * fragment to act on clicks.
 */
package com.dalvaza.installer.view.meter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.viewmodel.ConsumptionMeterConfigViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dialog showing the live home consumption reading; the caller sets envoyList and
 * buttonClickListener before it is shown, as neither is restored from arguments, so a dialog
 * recreated by the system is dismissed.
 */
class TotalHomeLoadDialogFragment: DialogFragment() {
    /**
     * Set in onViewCreated. While it is null, the reload and continue handlers skip their view
     * model calls.
     */
    var consumptionMeterConfigViewModel: ConsumptionMeterConfigViewModel? = null
    var envoyList: List<Envoy>? = null
    /**
     * If this is null, cancel and continue just dismiss the dialog.
     */
    var buttonClickListener:ButtonClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.layout_total_home_load_dialog, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so every reload in this dialog works on the same view model.
        consumptionMeterConfigViewModel = ViewModelProvider(this)[ConsumptionMeterConfigViewModel::class.java]
        requireView().findViewById<AppCompatTextView>(R.id.btnNegative).setOnClickListener(ButtonClickHandler(ButtonHandlerType.CANCEL,this))
        requireView().findViewById<AppCompatTextView>(R.id.btnPositive).setOnClickListener(ButtonClickHandler(ButtonHandlerType.CONTINUE,this))
        requireView().findViewById<ImageView>(R.id.ivReload).setOnClickListener(ButtonClickHandler(ButtonHandlerType.RELOAD,this))
        consumptionMeterConfigViewModel?.let { consumptionMeterConfigViewModel->
            consumptionMeterConfigViewModel.consumptionMeterConfigRepo.envoys.value = envoyList
            consumptionMeterConfigViewModel.currentMeterReading.observe(viewLifecycleOwner,  {
                it?.let{
                    updatePowerDetailsView(it)
                }
            })
            // Each non-null meters response triggers getMeters(true), the same call the reload
            // icon makes.
            consumptionMeterConfigViewModel.consumptionMeterConfigRepo.metersResponse.observe(viewLifecycleOwner, {
                it?.let {meters ->
                    consumptionMeterConfigViewModel.getMeters(true)
                }
            })
            // The first fetch uses the default argument; later fetches pass true.
            consumptionMeterConfigViewModel.getMeters()
        }
    }

    fun updatePowerDetailsView(meterReadingsResponse:MeterReadingsResponse) {
        // The timestamp is the device's current time in the default locale, not a time taken from
        // the response.
        requireView().findViewById<AppCompatTextView>(R.id.tvTimeStamp).text = SimpleDateFormat("dd MMM yyyy, h:mm:ss aaa", Locale.getDefault()).format(
            Date()
        )
        // Skipped when no context is attached; MeterUtils builds the displayed reading text.
        context?.let { context-> requireView().findViewById<AppCompatTextView>(R.id.tvConsumptionReading).text = MeterUtils.getReadings(context,meterReadingsResponse,false) }
    }

    interface ButtonClickListener{
        /**
         * The caller receives null when no reading has been received before continue is pressed.
         */
        fun onPositiveButtonClicked(activePower: Float?)
        fun onNegativeButtonClicked()
    }
}
