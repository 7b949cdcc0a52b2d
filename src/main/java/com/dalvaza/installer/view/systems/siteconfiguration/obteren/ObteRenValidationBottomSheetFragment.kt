/*
 * A bottom sheet that asks the installer whether a shedding test on one contact worked.
 * onViewCreated sets up the layout by shedding type. LOAD shows the yes/no question at once, along
 * with a one-line status. PV shows the power production panel and a disconnect-PV button, and the
 * yes/no container appears only after that button is pressed. Button taps and cancellation go to
 * the optional listener. The host pushes live values in through the three update methods, which
 * write into whichever panel is visible. Those methods call requireView, so they must only be
 * called while the sheet's view exists.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.capFirstChar
import com.dalvaza.installer.utils.system.SystemUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ObteRenValidationBottomSheetFragment(
    private val validationClickListener: ValidationClickListener? = null,
    private val data: ObteRenConfigData = ObteRenConfigData(),
    private val isEnsemble3ROWSystem: Boolean = false
) : BottomSheetDialogFragment() {

       /**
        * This format stamps each reading or phase update with the time of the call, not with any
        * time carried by the data.
        */
       private val dateFormat: SimpleDateFormat = DateUtils.DateFormat.get("dd MMM yyyy, hh:mm:ss a")
       /**
        * Assigned in onViewCreated; updatePhasePowerView checks isInitialized before writing to
        * these views.
        */
       private lateinit var tvPhasesArray: Array<TextView>

       /**
        * The listener and data are not saved in arguments, so a sheet recreated after a
        * configuration change could not report its answers and is dismissed.
        */
       override fun onCreate(savedInstanceState: Bundle?) {
           super.onCreate(savedInstanceState)
           if (savedInstanceState != null) dismiss()
       }

       override fun onCreateView(
           inflater: LayoutInflater,
           container: ViewGroup?,
           savedInstanceState: Bundle?
       ): View = inflater.inflate(R.layout.fragment_dry_contact_functional_testing, container, false)

       override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
           super.onViewCreated(view, savedInstanceState)

           // Only outside touches are blocked; a back press can still cancel the sheet, and that
           // path reaches onCancel.
           dialog?.setCanceledOnTouchOutside(false)

           // The order matters: entry i of the phase list passed to updatePhasePowerView is
           // written to tvPhase(i+1).
           tvPhasesArray =
               arrayOf(requireView().findViewById(R.id.tvPhase1),
                   requireView().findViewById(R.id.tvPhase2),
                   requireView().findViewById(R.id.tvPhase3)
               )

           // For any other shedding type, both branches are skipped and the inflated layout keeps
           // its default visibility.
           when(data.sheddingType) {
               SheddingType.LOAD -> {
                   requireView().findViewById<AppCompatTextView>(R.id.tvPowerProductionQun).text = getString(R.string.did_the_load_turn_off_successfully)

                   requireView().findViewById<View>(R.id.layout_power_production).visibility = View.GONE
                   requireView().findViewById<Button>(R.id.btnDisconnectPv).visibility = View.GONE
                   // For LOAD, the yes/no container is visible immediately, with no disconnect
                   // step.
                   requireView().findViewById<ConstraintLayout>(R.id.clTotalProductionSelectionContainer).visibility = View.VISIBLE
                   requireView().findViewById<AppCompatTextView>(R.id.tvObteRenStatus).visibility = View.VISIBLE
               }
               SheddingType.PV -> {
                   requireView().findViewById<AppCompatTextView>(R.id.tvPowerProductionQun).text = getString(R.string.did_the_total_production_value_decrease)

                   requireView().findViewById<View>(R.id.layout_power_production).visibility = View.VISIBLE
                   requireView().findViewById<Button>(R.id.btnDisconnectPv).visibility = View.VISIBLE
                   // For PV, the yes/no container stays hidden until handleDisconnectPvClick
                   // reveals it.
                   requireView().findViewById<ConstraintLayout>(R.id.clTotalProductionSelectionContainer).visibility = View.GONE
               }
               else -> {}
           }

           requireView().findViewById<Button>(R.id.btnNo)?.setOnClickListener {
               handleNoClick(it)
           }
           requireView().findViewById<Button>(R.id.btnYes)?.setOnClickListener {
               handleYesClick(it)
           }
           requireView().findViewById<Button>(R.id.btnDisconnectPv)?.setOnClickListener {
               handleDisconnectPvClick(it)
           }

           val powerProductionLayout = requireView().findViewById<View>(R.id.layout_power_production)
           powerProductionLayout?.findViewById<ImageView>(R.id.ivReload)?.setOnClickListener {
               handleReloadClick(it)
           }
       }

       /**
        * This moves the PV flow to its question state: the question and panel are shown, the
        * button is hidden so it cannot fire twice, and the listener is notified last.
        */
       private fun handleDisconnectPvClick(view: View) {
           requireView().findViewById<AppCompatTextView>(R.id.tvPowerProductionQun).text =  getString(R.string.did_the_total_production_value_decrease)
           requireView().findViewById<View>(R.id.layout_power_production).visibility = View.VISIBLE
           requireView().findViewById<Button>(R.id.btnDisconnectPv).visibility = View.GONE
           requireView().findViewById<ConstraintLayout>(R.id.clTotalProductionSelectionContainer).visibility = View.VISIBLE

           validationClickListener?.onDisconnectPvClickListener()
       }

    private fun handleReloadClick(view: View) {
        validationClickListener?.onReloadClickListener()
       }

       /**
        * dismiss() is called before the listener. A programmatic dismiss does not trigger
        * onCancel, so a tap reports only No, not a dismissal as well.
        */
       private fun handleNoClick(view: View) {
           dialog?.dismiss()
           validationClickListener?.onNoClickListener()
       }

       private fun handleYesClick(view: View) {
           dialog?.dismiss()
           validationClickListener?.onYesClickListener()
       }

    /**
     * Reached when the sheet is cancelled, for example by a back press, rather than closed through
     * Yes or No.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        validationClickListener?.onDialogDismissedListener()
    }

    @SuppressLint("SetTextI18n")
    fun updateObteRenStatus(statusMap: HashMap<String, String?>) {
           // Status map keys must be uppercase to match; the name is uppercased with Locale.ROOT
           // so the result does not depend on the device locale. A null name looks up a null key.
           val correctObteRen = data.name?.uppercase(Locale.ROOT)
           if (statusMap.containsKey(correctObteRen)) {
               // The target view depends on the panel's visibility: PV shows the panel, so the
               // name and status go into it, while LOAD hides it, so a single "NAME: status" line
               // is written to tvObteRenStatus.
               if (requireView().findViewById<View>(R.id.layout_power_production)?.isVisible == true) {
                   // On 3-row systems, the label comes from SystemUtils for this data instead of
                   // the uppercased name.
                   if (isEnsemble3ROWSystem) {
                       val auxName = SystemUtils.getAuxNameForEnsemble30RowSystem(data)
                       requireView().findViewById<View>(R.id.layout_power_production)?.findViewById<AppCompatTextView>(R.id.tvObteRenName)?.text = auxName
                   } else {
                       requireView().findViewById<View>(R.id.layout_power_production)?.findViewById<AppCompatTextView>(R.id.tvObteRenName)?.text = correctObteRen
                   }
                   requireView().findViewById<View>(R.id.layout_power_production)?.findViewById<AppCompatTextView>(R.id.tvStatus)?.text = context?.getString(R.string.dry_contact_status, statusMap[correctObteRen]?.capFirstChar())
               } else {
                   // adds the data to UI
                   if (isEnsemble3ROWSystem) {
                       val auxName = SystemUtils.getAuxNameForEnsemble30RowSystem(data)
                       // For example, for a contact named "aux1" the key is "AUX1", and the line
                       // reads "AUX1: " followed by the mapped status passed through capFirstChar.
                       requireView().findViewById<AppCompatTextView>(R.id.tvObteRenStatus)?.text = "$auxName: ${statusMap[correctObteRen]?.capFirstChar()}"
                   } else {
                       requireView().findViewById<AppCompatTextView>(R.id.tvObteRenStatus)?.text = "$correctObteRen: ${statusMap[correctObteRen]?.capFirstChar()}"
                   }
               }
           }
       }

       /**
        * The reading is written into the power production panel, and the timestamp is made visible
        * and set to the current time on every call.
        */
       fun updatePowerProductionValue(powerProduction: CharSequence?) {
           requireView().findViewById<View>(R.id.layout_power_production)?.findViewById<AppCompatTextView>(R.id.tvPowerProductionReading)?.text = powerProduction
           requireView().findViewById<View>(R.id.layout_power_production)?.findViewById<AppCompatTextView>(R.id.tvTimeStamp)?.isVisible = true
           requireView().findViewById<View>(R.id.layout_power_production)?.findViewById<AppCompatTextView>(R.id.tvTimeStamp)?.text = dateFormat.format(Date())
       }

       /**
        * A null argument changes nothing; otherwise the timestamp is refreshed and each phase
        * label in the pair's list is written by index.
        */
       fun updatePhasePowerView(phasePowers: Pair<Boolean, List<Pair<String, Boolean>>>?) {
           phasePowers?.let {
               requireView().findViewById<View>(R.id.layout_power_production)?.findViewById<AppCompatTextView>(R.id.tvTimeStamp)?.isVisible = true
               requireView().findViewById<View>(R.id.layout_power_production)?.findViewById<AppCompatTextView>(R.id.tvTimeStamp)?.text = dateFormat.format(Date())

               // Skips the phase texts if the views have not been looked up yet, even though the
               // timestamp above was already updated.
               if (::tvPhasesArray.isInitialized) {
                   phasePowers.second.forEachIndexed { index, value ->
                       tvPhasesArray[index].text = value.first
                   }
               }
           }
       }
   }
