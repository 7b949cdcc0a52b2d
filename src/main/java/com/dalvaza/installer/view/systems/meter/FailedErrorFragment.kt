/*
 * Shows the failure screen after enabling a meter fails, and lets the user retry. The fragment
 * reads the meter type from its arguments in onCreate. In onViewCreated it uses that type to log
 * an error event and set the matching description text, then turns the shared success/error layout
 * into an error screen. Tapping the button calls enableMeter(true...) on the host activity that
 * matches the meter type. If the fragment sits in a different activity, the tap does nothing.
 */
package com.dalvaza.installer.view.systems.meter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.runtime.internal.StabilityInferred

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.view.meter.ConsumptionMeterConfigActivity
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoConfigActivity

@StabilityInferred(parameters = 0)
class FailedErrorFragment : MeterBaseFragment() {
    /**
     * Null or any unrecognised value falls through to the consumption branches in both
     * onViewCreated and handleDoneClick.
     */
    private var meterType: String? = null
    private var isDualEnvoy: Boolean = false


    companion object {
        /**
         * Holds the most recently built fragment; each newInstance call overwrites it.
         */
        var mInstance: FailedErrorFragment? = null

        /**
         * Arguments go into a Bundle, so a fragment recreated by the system keeps its meterType
         * and shows the same failure.
         */
        fun newInstance(
            meterType: String,
            isDualEnvoy: Boolean = false
        ): FailedErrorFragment? {
            mInstance = FailedErrorFragment()
            mInstance?.arguments = Bundle().apply {
                putString("meterType", meterType)
                putBoolean("isDualEnvoy", isDualEnvoy)
            }

            return mInstance
        }
    }

    private fun handleDoneClick() {
        // The as? casts give null when the host is another activity type, so the tap is then
        // ignored. The production branch passes a second true argument that the other two
        // activities do not take.
        when (meterType) {
            "PRODUCTION_METER" -> {
                (activity as? DorveRaConfigActivity)?.enableMeter(true, true)
            }

            "STORAGE_METER" -> {
                (activity as? ZalriZoConfigActivity)?.enableMeter(true)
            }

            else -> {
                (activity as? ConsumptionMeterConfigActivity)?.enableMeter(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getString returns null for a missing key, so meterType stays null. The fallback
        // applies only when no arguments were set at all.
        meterType = arguments?.getString("meterType") ?: meterType
        // Bundle.getBoolean returns false for a missing key, so the fallback applies only when
        // arguments is null.
        isDualEnvoy = arguments?.getBoolean("isDualEnvoy") ?: isDualEnvoy
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is shared with the success case; onViewCreated changes its text, button label
        // and icon to show an error.
        return inflater.inflate(R.layout.fragment_success_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The logged event name and the description string are picked together, so each branch
        // must keep them for the same meter type.
        when (meterType) {
            "PRODUCTION_METER" -> {
                ActivationLogUtils.logErrorEvent(
                    context,
                    "production_meter_enabling_failed"
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvStatusDesc)
                    .text = getString(R.string.enabling_production_meter_failed_please_try_again)
            }

            "STORAGE_METER" -> {
                ActivationLogUtils.logErrorEvent(
                    context,
                    "storage_meter_enabling_failed"
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvStatusDesc)
                    .text = getString(R.string.enabling_storage_meter_failed_please_try_again)
            }

            else -> {
                ActivationLogUtils.logErrorEvent(
                    context,
                    "consumption_meter_enabling_failed"
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvStatusDesc)
                    .text = getString(R.string.enabling_consumption_meter_failed_please_try_again)
            }
        }
        // Only the label changes here; the click listener below still re-requests enabling through
        // handleDoneClick.
        requireView().findViewById<Button>(R.id.btnDone).text =
            getString(R.string.try_again)

        requireView().findViewById<ImageView>(R.id.ivStatusIcon)
            .setImageResource(R.drawable.ic_error)

        requireView().findViewById<Button>(R.id.btnDone)
            .setOnClickListener { handleDoneClick() }
    }
}
