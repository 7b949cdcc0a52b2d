/*
 * Shows the consumption meter step where the installer confirms whether the utility meter roughly
 * matches the shown reading. The yes and no buttons hand the answer to the activity-scoped view
 * model, which fetches meter readings for it. A troubleshooter link offers to leave the wizard or
 * try again, and an enable-meter link defers to the host activity's dialog. Views are found
 * through fragment extension properties that read the current view on each access.
 */
package com.dalvaza.installer.view.meter

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.dalvaza.installer.R
import com.dalvaza.installer.viewmodel.ConsumptionMeterConfigViewModel
import android.widget.Button
import androidx.fragment.app.Fragment
import com.dalvaza.installer.view.base.NetworkCallbackState


/**
 * Each of these getters calls requireView(), so it only works between onCreateView and
 * onDestroyView and throws outside that window.
 */
private val Fragment.btnYes: Button
    get() = requireView().findViewById(R.id.btnYes)

private val Fragment.btnNo: Button
    get() = requireView().findViewById(R.id.btnNo)

private val Fragment.tvWiredHelper: TextView
    get() = requireView().findViewById(R.id.tvWiredHelper)

private val Fragment.tvTroubleShooter: TextView
    get() = requireView().findViewById(R.id.tvTroubleShooter)

private val Fragment.tvEnableMeter: TextView
    get() = requireView().findViewById(R.id.tvEnableMeter)

/**
 * Consumption meter Screen Five
 *
 */
class ConsumptionMeterFiveFragment : MeterBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_consuption_meter_five, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity: FragmentActivity? = activity
        // Without an attached activity no listeners are set and the buttons do nothing.
        if (activity != null) {
            // The view model is scoped to the host activity, so any other component that asks the
            // same activity for this class gets this same instance.
            val model =
                ViewModelProviders.of(activity).get(ConsumptionMeterConfigViewModel::class.java)
            // The answers reuse the yes and no configuration constants defined on
            // GeneratorMeterFourFragment.
            btnYes.setOnClickListener {
                model.getMeterReadings(
                    GeneratorMeterFourFragment.METER_CONFIG_YES
                )
            }
            btnNo.setOnClickListener {
                model.getMeterReadings(
                    GeneratorMeterFourFragment.METER_CONFIG_NO)
            }
            val tvWiredHelper: TextView? = tvWiredHelper
            if (tvWiredHelper != null) {
                tvWiredHelper.text = getString(
                    R.string.does_the_homes_utility_meter_approximately_match_this_reading
                )
            }
            // Exit wizard triggers back navigation on the host activity. Try again has no
            // listener, so the dialog just closes.
            tvTroubleShooter.setOnClickListener {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(getString(R.string.utility_meter_trouble_shooter))
                builder.setPositiveButton(R.string.exit_wizard,
                    DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                        val context: FragmentActivity? = getActivity()
                        // The activity is looked up when the button is clicked, so nothing happens
                        // if the fragment has been detached by then.
                        context?.onBackPressed()
                    }
                )
                builder.setNegativeButton(R.string.try_again, null)
                builder.show()
            }
            val tvEnableMeterUtility =
                tvEnableMeter
            val activity1=activity
            // The enable-meter link is hidden only when the host is a
            // ConsumptionMeterConfigActivity whose isEnsembleSystem() returns true. Any other host
            // shows it.
            val isEnsembleSystem = activity1 is ConsumptionMeterConfigActivity &&activity1.isEnsembleSystem()
            tvEnableMeterUtility.visibility = if (isEnsembleSystem) View.GONE else View.VISIBLE
            // The click is passed to the host activity's showAlertDialog and does nothing if the
            // host is of another type.
            tvEnableMeterUtility.setOnClickListener {
                (getActivity() as? ConsumptionMeterConfigActivity)?.showAlertDialog()
            }
        }
    }

    /**
     * Shows the hint about where the meter has to be located, rendered from HTML
     */
    private fun showAlertDialog() {
        val message = getString(R.string.please_make_sure_meter_is_located_to_measure)
        // On API 24 and later the mode-taking fromHtml overload is used. Older versions only have
        // the single-argument form.
        val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(message)
        }
        AlertDialog.Builder(context)
            .setMessage(spanned)
            .setNegativeButton(R.string.ok_got_it, null)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        var mInstance: ConsumptionMeterFiveFragment? = null
    }

    // This screen does not react to connectivity changes.
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }
}
